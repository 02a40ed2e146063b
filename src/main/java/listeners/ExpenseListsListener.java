/*
 * Receives results for the expense list screen: Play update checks, service responses, alert
 * clicks and line taps all arrive here and update the ExpenseListsActivity directly. A
 * DefaultsInfo response fills company, user and sort-menu data and, when the screen is resumed,
 * requests the lines. An ExpenseSummary response fills the totals and the list adapter. A
 * data-sent response opens an alert whose new listener reloads the lines through onEvent when it
 * is clicked.
 */
package listeners;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapters.InvoiceLineAdapter;
import dk.garnonor.navidocexpense.R;
import dk.garnonor.navidocexpense.activities.ExpenseListsActivity;
import callbacks.DialogCallback;
import app.events.AlertDialogManager;
import app.events.ExpenseDialogs;
import app.expense.AppState;
import app.expense.ExpenseUtils;
import app.model.Currency;
import app.model.DefaultsInfo;
import app.model.ExpenseLine;
import app.model.ExpenseSummary;
import app.navigation.ExpenseNavigator;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.List;

public final class ExpenseListsListener implements OnSuccessListener<AppUpdateInfo>, DialogCallback, ExpenseDialogs.ActionCallback, InvoiceLineAdapter.OnLineSelectedListener {
    public final ExpenseListsActivity activity;


    /**
     * The int argument is not stored; every instance behaves the same whichever value is passed.
     */
    public ExpenseListsListener(ExpenseListsActivity activity, int i) {
        this.activity = activity;
    }

    @Override
    public final void onEvent(String event, Object[] serviceData) {
        ExpenseListsActivity activity = this.activity;
        // Any alert click, confirmed or not, reloads the current expense's lines with an empty
        // filter; AppState.currentExpense must already be set.
        if ((event.equalsIgnoreCase("alertClicked"))) {
            activity.fetchLines(AppState.currentExpense.id, "");
        }
    }

    @Override
    public final void onItemSelected(int position, ExpenseLine line) {
        ExpenseListsActivity activity = this.activity;

        // Lines with a status above 0 open the invoice detail view, and status 0 or below opens
        // the add-detail screen; both receive the summary's totalCount and the model's currencies,
        // so expenseSummary and expenseModel must be loaded before a tap.
        if (line.status > 0) {
            ExpenseNavigator.getInstance().openInvoiceDetail(activity.hostActivity, activity.expenseSummary.totalCount, line, activity.expenseModel.currencies);
        } else {
            ExpenseNavigator.getInstance().openAddDetail(activity.hostActivity, activity.expenseSummary.totalCount, line, activity.expenseModel.currencies, false);
        }
    }

    @Override
    public final void onSuccess(AppUpdateInfo newStatus) {
        ExpenseListsActivity activity = this.activity;

        // Only UPDATE_AVAILABLE shows the update button; every other availability state hides it.
        if (newStatus.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            activity.updateButton.setVisibility(View.VISIBLE);
        } else {
            activity.updateButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onResult(String serverCallback, Object[] serviceData) {
        ExpenseListsActivity activity = this.activity;
        // The progress bar is hidden for every callback, including unrecognised ones that
        // otherwise change nothing.
        activity.progressBar.setVisibility(View.GONE);

        if (serverCallback.equalsIgnoreCase("OnSuccess")) {
            if (serviceData[0] instanceof DefaultsInfo) {
                activity.expenseModel = (DefaultsInfo) serviceData[0];

                // companyName is used only when no server URL is stored yet, so an existing
                // AppState.serverUrl is kept.
                if (AppState.serverUrl.isEmpty()) {
                    AppState.serverUrl = activity.expenseModel.companyName;
                }

                activity.companyNameText.setText(AppState.serverUrl);

                // The user name is clickable only when AppState.lines has more than one entry;
                // with none or one, its click listener and compound drawables are removed.
                if ((AppState.lines == null) || (AppState.lines.size() <= 1)) {
                    activity.userNameText.setOnClickListener(null);
                    activity.userNameText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                } else {
                    activity.userNameText.setOnClickListener(activity.clickListener);
                }

                if (activity.dataHolder == null) {
                    activity.dataHolder = activity.expenseModel.defaultDimensions;
                }

                // A missing current expense defaults to the first user in the model, so users must
                // hold at least one entry on first load.
                if (AppState.currentExpense == null) {
                    AppState.currentExpense = activity.expenseModel.users.get(0);
                }

                activity.userNameText.setText(AppState.currentExpense.userName);

                if (activity.expenseModel != null) {
                    // The sort menu receives an "all" item, then one item per currency name in
                    // list order, then a "date" item.
                    activity.sortMenu.getMenu().add(activity.hostActivity.getString(R.string.all));
                    // Add all the currencies
                    for (int i = 0; i < activity.expenseModel.currencies.size(); i++) {
                        Currency currency = activity.expenseModel.currencies.get(i);

                        activity.sortMenu.getMenu().add(currency.name);
                    }
                    activity.sortMenu.getMenu().add(activity.hostActivity.getString(R.string.date));
                }
                // Lines are fetched here only while isResumed is true.
                if (activity.isResumed) {
                    activity.fetchLines(AppState.currentExpense.id, "");
                }
            }

            // Get the expense summary and set each line
            if ((serviceData[0] instanceof ExpenseSummary)) {
                activity.expenseSummary = (ExpenseSummary) serviceData[0];
                // The attachment button is enabled only when totalCount is above 0, and the same
                // count is shown as text.
                activity.attachmentButton.setEnabled(activity.expenseSummary.totalCount > 0);
                activity.attachmentCountText.setText(String.valueOf(activity.expenseSummary.totalCount));
                activity.setTotalText(activity.expenseSummary.total, AppState.getCurrency());

                int totalAll = activity.expenseSummary.allCount;
                int totalCompleted = activity.expenseSummary.completedCount;
                int totalUncompleted = activity.expenseSummary.uncompletedCount;
                int totalRejected = activity.expenseSummary.rejectedCount;
                activity.allTotalText.setText(String.valueOf(totalAll));
                activity.completedTotalText.setText(String.valueOf(totalCompleted));
                activity.uncompletedTotalText.setText(String.valueOf(totalUncompleted));
                activity.rejectedTotalText.setText(String.valueOf(totalRejected));

                List<ExpenseLine> lines = activity.expenseSummary.lines;

                activity.invoicesRecycler.setLayoutManager(new LinearLayoutManager(activity.hostActivity, LinearLayoutManager.VERTICAL, false));
                // Bind all the lines to the adapter
                if ((lines.size() > 0) && (activity.invoiceAdapter != null)) {
                    // Update the list
                    activity.invoiceAdapter.allLines = lines;
                    activity.invoiceAdapter.visibleLines = lines;
                    activity.invoiceAdapter.selectedPosition = -1;
                    activity.invoiceAdapter.isFiltered = false;
                    activity.invoicesRecycler.setAdapter(activity.invoiceAdapter);
                    activity.invoiceAdapter.notifyDataSetChanged();
                } else {
                    // Initialise the adapter for the first time
                    if (activity.invoiceAdapter == null) {
                        activity.invoiceAdapter = new InvoiceLineAdapter(activity.hostActivity, activity.selectionListener);
                    }

                    activity.invoiceAdapter.lineListener = new ExpenseListsListener(activity,3);

                    if (lines.size() != 0) {
                        activity.invoiceAdapter.allLines = lines;
                        activity.invoiceAdapter.visibleLines = lines;
                        activity.invoiceAdapter.selectedPosition = -1;
                        activity.invoiceAdapter.isFiltered = false;
                        activity.invoicesRecycler.setAdapter(activity.invoiceAdapter);
                    } else {
                        activity.invoiceAdapter.clearLines();
                        activity.invoiceAdapter.notifyDataSetChanged();
                    }
                }

                List<ExpenseLine> expenseLines = activity.expenseSummary.lines;

                if ((expenseLines != null) && (expenseLines.size() > 0)) {
                    ImageView headerImage;

                    // Filter types 1 to 4 click their matching header image so the active filter
                    // is reapplied to the new lines; any other type returns from onResult without
                    // highlighting a filter. With no lines, highlightFilter marks the type
                    // instead.
                    if (activity.filterType == 1) {
                        headerImage = activity.allImage;
                    } else if (activity.filterType == 2) {
                        headerImage = activity.completedImage;
                    } else if (activity.filterType == 3) {
                        headerImage = activity.completedImageUncompleted;
                    } else if (activity.filterType != 4) {
                        return;
                    } else {
                        headerImage = activity.rejectedImage;
                    }
                    headerImage.callOnClick();
                } else {
                    activity.highlightFilter(activity.filterType);
                }
            }
        } else {
            // On failure or data sent confirm
            if ((serverCallback.equalsIgnoreCase("OnFailure")) || (serverCallback.equalsIgnoreCase("On Data Sent"))) {
                if ((serverCallback.equalsIgnoreCase("On Data Sent"))) {
                    String optionalMessage;

                    // The alert message is serviceData[1] when present, otherwise empty;
                    // serviceData[0] is cast to int and passed with code 101 to showAlertDialog.
                    if (serviceData.length > 1) {
                        optionalMessage = (String) serviceData[1];
                    } else {
                        optionalMessage = "";
                    }
                    ExpenseDialogs dialogs = ExpenseDialogs.getInstance();

                    dialogs.showAlertDialog(activity.hostActivity, optionalMessage, 101, (int) serviceData[0], false, new ExpenseListsListener(activity,2));
                } else {
                    // A failure with more than one element shows an error dialog whose message is
                    // serviceData[0]; a single element is shown as a short toast. Either way
                    // serviceData[0] must be a String.
                    if (serviceData.length > 1) {
                        AlertDialogManager dialogManager = AlertDialogManager.getInstance();

                        dialogManager.showDialog(activity.hostActivity, activity.getResources().getString(R.string.error), (String) serviceData[0], activity.getResources().getString(R.string.ok), "", null);
                    } else {
                        ExpenseUtils.showShortToast(activity.hostActivity, (String) serviceData[0]);
                    }
                }
            }
        }
    }
}
