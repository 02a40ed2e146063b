/*
 * Opens the expense screens from a given Activity, packing the expense line, currency list,
 * unlinked-attachment count and flags into Intent extras. Before each launch it closes that
 * activity's progress dialog. Launches that expect a reply use startActivityForResult with request
 * codes 52, 101 and 12. As a ComponentFactory, provide() also builds a fresh object chosen by
 * kind: a SyncWorker, an UploadWorker or a single-thread executor.
 */
package app.navigation;

import android.app.Activity;
import android.content.Intent;

import dk.garnonor.navidocexpense.activities.AddDetailActivity;
import dk.garnonor.navidocexpense.activities.ExpenseListsActivity;
import dk.garnonor.navidocexpense.activities.InvoiceDetailActivity;
import dk.garnonor.navidocexpense.activities.UnlinkedAttachmentsActivity;

import app.model.ExpenseLine;
import app.model.Currency;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.layers.Layer;

import app.expense.ProgressDialog;

import app.work.ExecutorConfig;
import app.work.SyncWorker;
import app.work.UploadWorker;

import app.di.ComponentFactory;

public class ExpenseNavigator  implements ComponentFactory {

    public static ExpenseNavigator instance;

    /**
     * The shared instance uses kind 5. That falls to the default case in provide(), so its
     * provide() returns a new single-thread executor.
     */
    public static ExpenseNavigator getInstance() {
        if (instance == null)
            instance = new ExpenseNavigator(5);
        return instance;
    }


    public void openExpenseLists(Activity activity, String type) {
        Intent ni = new Intent(activity, ExpenseListsActivity.class);
        ni.putExtra("Type", type);

        // type must be non-null. A non-empty type adds FLAG_ACTIVITY_CLEAR_TOP, so if an
        // ExpenseListsActivity is already in the task, the activities above it are closed. An
        // empty type launches without the flag.
        if (!type.isEmpty())
            ni.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        ProgressDialog.dismissFor(activity);
        // Always launched for a result with request code 52, so the caller's onActivityResult sees
        // that code when the screen returns.
        activity.startActivityForResult(ni, 52);

    }

    public void openInvoiceDetail(Activity activity, int notLinkedAttachments, ExpenseLine expLine, ArrayList<Currency> currencies) {
        Intent ni = new Intent(activity, InvoiceDetailActivity.class);
        // putExtra accepts these only as Serializable or Parcelable values; the ArrayList goes in
        // as Serializable, so each Currency in it must serialize at runtime.
        ni.putExtra("expLine", expLine);
        ni.putExtra("notlinkedCount", notLinkedAttachments);
        ni.putExtra("currencyList", currencies);

        ProgressDialog.dismissFor(activity);
        activity.startActivity(ni);
    }

    public void openAddDetail(Activity activity, int notLinkedAttachments, ExpenseLine expLine, ArrayList<Currency> currencyList, boolean sendBack) {
        Intent ni = new Intent(activity, AddDetailActivity.class);
        ni.putExtra("expLine", expLine);
        ni.putExtra("currencyList", currencyList);
        ni.putExtra("notlinkedCount", notLinkedAttachments);
        ni.putExtra("sendBack", sendBack);

        ProgressDialog.dismissFor(activity);

        // With sendBack true the screen reports back under request code 101; with false no result
        // is delivered.
        if (sendBack)
            activity.startActivityForResult(ni, 101);
        else
            activity.startActivity(ni);
    }

    public void openUnlinkedAttachments(Activity activity, ExpenseLine expLine, ArrayList<Currency> currencyList, int notLinkedAttachments, boolean sendBack, boolean canLink) {
        Intent ni = new Intent(activity, UnlinkedAttachmentsActivity.class);
        ni.putExtra("expLine", expLine);
        ni.putExtra("currencyList", currencyList);
        ni.putExtra("sendBack", sendBack);
        ni.putExtra("canLink", canLink);
        ni.putExtra("notlinkedCount", notLinkedAttachments);
        ProgressDialog.dismissFor(activity);
        // sendBack decides whether the caller receives a result; canLink is passed through for the
        // opened screen to read.
        if (sendBack)
            activity.startActivityForResult(ni, 12);    // 12 for unlinked attachments
        else
            activity.startActivity(ni);
    }

    public final int kind;
    public ExpenseNavigator(int kind) {
        this.kind = kind;
    }

    /**
     * Builds a new object on each call without caching. Kind 2 gives a SyncWorker, kind 3 an
     * UploadWorker, and any other kind an executor whose threads come from
     * ExecutorConfig.threadFactory.
     */
    @Override
    public Object provide() {
        switch (kind) {
            case 2: {
                return new SyncWorker();
            }
            case 3: {
                return new UploadWorker();
            }
            default: {
                ExecutorService value = Executors.newSingleThreadExecutor(ExecutorConfig.threadFactory);
                Objects.requireNonNull(value, "Cannot return null from a non-@Nullable @Provides method");
                return value;
            }
        }
    }

    public void applyTransform(Layer layer, float scrollX, float scrollY, float value) {
        throw null;
    }
}
