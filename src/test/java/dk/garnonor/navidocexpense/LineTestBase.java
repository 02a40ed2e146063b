package dk.garnonor.navidocexpense;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import api.AllowanceSubmitter;
import app.adapters.DetailAdapter;
import app.events.ExpenseDialogs;
import app.events.ExpenseSheetManager;
import app.expense.ProgressDialog;
import app.model.ExpenseLine;
import dk.garnonor.navidocexpense.activities.AddDetailActivity;
import dk.garnonor.navidocexpense.activities.ExpenseListsActivity;
import dk.garnonor.navidocexpense.activities.InvoiceDetailActivity;

/**
 * Helpers of the add/edit screen tests: reach the screen from the lists, work its sheets, keyboard
 * and dialogs as a user would.
 */
public abstract class LineTestBase extends AppTestBase {

    protected ExpenseListsActivity lists;

    /** Waits until no request is in flight. */
    static void settle() {
        waitUntil("the reply", () -> !ProgressDialog.isDialogShowing() && !AllowanceSubmitter.isBusy());
    }

    /** Logs in and opens the add screen from the lists' add button. */
    AddDetailActivity openNewLine(String user, String password) {
        lists = loginToLists(user, password);
        lists.findViewById(R.id.add_expense).performClick();
        return awaitScreen();
    }

    /** Logs in and opens the open line with this id from the lists. */
    AddDetailActivity openLine(String user, String password, int lineId) {
        tapLine(user, password, lineId);
        return awaitScreen();
    }

    /** Logs in and opens a rejected line from its detail screen, whose submit button edits it. */
    AddDetailActivity openRejected(String user, String password, int lineId) {
        tapLine(user, password, lineId);
        InvoiceDetailActivity detail = awaitNext(lists, InvoiceDetailActivity.class);
        settle();
        detail.findViewById(R.id.submit).performClick();
        AddDetailActivity add = awaitNext(detail, AddDetailActivity.class);
        settle();
        return add;
    }

    /** Logs in and taps the line with this id in the lists. */
    void tapLine(String user, String password, int lineId) {
        lists = loginToLists(user, password);
        for (int i = 0; i < lists.invoiceAdapter.visibleLines.size(); i++) {
            if (lists.invoiceAdapter.visibleLines.get(i).lineId == lineId) {
                RecyclerView rows = lists.invoicesRecycler;
                layout(rows);
                rows.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
    }

    AddDetailActivity awaitScreen() {
        AddDetailActivity add = awaitNext(lists, AddDetailActivity.class);
        settle();
        return add;
    }

    /** Back on the lists screen, which reloads its lines when it comes to the front. */
    ExpenseLine backToLists(AddDetailActivity add, String description) {
        if (!add.isFinishing()) {
            add.backButton.performClick();
        }
        return listed(description);
    }

    /** The line with this description once the lists screen has come to the front again. */
    ExpenseLine listed(String description) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(lists);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(lists);
        settle();
        for (ExpenseLine line : lists.invoiceAdapter.allLines) {
            if (line.description.equals(description)) {
                return line;
            }
        }
        return null;
    }

    static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
    }

    /** Taps the row at position of the open sheet's list. */
    static void pickRow(int position) {
        ExpenseSheetManager sheets = ExpenseSheetManager.getInstance();
        RecyclerView list = sheets.sheetDialog.findViewById(R.id.bottom_sheet_recyclerview);
        layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /** Types the keys on the screen's numeric keyboard into the field, then done. */
    static void typeAmount(AddDetailActivity add, View field, int... keys) {
        touch(field);
        add.keyboard.findViewById(R.id.button_clear).performClick();
        for (int key : keys) {
            add.keyboard.findViewById(key).performClick();
        }
        add.keyboard.findViewById(R.id.button_done).performClick();
    }

    /** The value view of the dimension header with this title. */
    static TextView header(DetailAdapter.DetailViewHolder row, String title) {
        for (int i = 0; i < row.dimensionsLayout.getChildCount(); i++) {
            View header = row.dimensionsLayout.getChildAt(i);
            if (((TextView) header.findViewById(R.id.title_header)).getText().toString().equals(title)) {
                return header.findViewById(R.id.header_value);
            }
        }
        return null;
    }

    /** The message of the screen's result alert; closing it goes back to the lists. */
    static String closeAlert() {
        String message = ((TextView) dialog().findViewById(R.id.alert_text_msg)).getText().toString();
        dialog().findViewById(R.id.close_alert).performClick();
        return message;
    }

    static Dialog dialog() {
        return ExpenseDialogs.getInstance().dialog;
    }
}
