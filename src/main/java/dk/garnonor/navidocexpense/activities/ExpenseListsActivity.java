/*
 * Shows a list of expense lines with four filter tabs (all, completed, uncompleted, rejected), a
 * header total, a sort popup, in-list search, select-all and submission of the selected lines.
 * onCreate binds every view, sends all clicks to the single clickListener and, when online, sends
 * a first request through AllowanceSubmitter whose results come back to serviceCallback. onResume
 * re-fetches the lines through fetchLines once expenseModel is set. The chosen tab lives in
 * filterType, and the select-all state is kept in selectAllText and copied into the adapter's
 * selectAllChecked and selectAllPending flags. Leaving the screen with back takes two presses
 * within 2000 ms.
 */
package dk.garnonor.navidocexpense.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import app.adapters.InvoiceLineAdapter;
import app.adapters.RadioItemAdapter;
import callbacks.DialogCallback;
import app.callbacks.DocumentActions;
import app.events.AlertDialogManager;
import app.events.ExpenseDialogs;
import app.events.ExpenseSheetManager;
import app.events.DialogDismissClickListener;
import app.events.DialogDismissListener;
import app.events.SheetItemClickListener;
import dk.garnonor.navidocexpense.R;
import app.expense.AppState;
import app.expense.ExpenseUtils;
import app.expense.PreferenceStore;
import app.expense.ProgressDialog;
import listeners.EditorActionListener;
import listeners.ExpenseListsListener;
import listeners.LocaleActivity;
import listeners.ResetFlagRunnable;
import listeners.SearchTextWatcher;
import lookup.ExpenseLookupListener;
import app.model.DateComparator;
import app.model.DefaultsInfo;
import app.model.ExpenseData;
import app.model.ExpenseLine;
import app.model.ExpenseSummary;
import app.navigation.ExpenseNavigator;
import network.ConnectionChecker;
import app.api.PostingField;
import app.api.PostingRequest;
import api.AllowanceSubmitter;

import java.util.Collections;
import java.util.List;

/**
 * Implements PopupMenu.OnMenuItemClickListener so that sort popup choices reach onMenuItemClick;
 * clickListener attaches this activity to sortMenu each time the sort button is tapped.
 */
public class ExpenseListsActivity extends LocaleActivity implements PopupMenu.OnMenuItemClickListener {

    /**
     * Null until something outside this file assigns it; the add, settings, global search and
     * attachment handlers read its currencies, and onResume fetches lines only once it is
     * non-null.
     */
    public DefaultsInfo expenseModel = null;

    /**
     * Zero is the type at which highlightFilter hides the filter button bar instead of selecting a
     * tab.
     */
    public static final int DEFAULT_STATE = 0;
    /**
     * Holds the lines and the per-tab totals; it is never assigned in this file, and most click
     * handlers return early while it is null.
     */
    public ExpenseSummary expenseSummary = null;
    /**
     * Starts at 1; highlightFilter stores any non-zero type it is given here, and the search and
     * sort paths pass it to the adapter.
     */
    public int filterType = 1; // 1 - all, 2 - completed, 3 - uncompleted, 4 - rejected
    public RecyclerView invoicesRecycler;
    public InvoiceLineAdapter invoiceAdapter;
    public LinearLayout filterButtons;
    public RelativeLayout allInvoicesLayout, completedLinesLayout, uncompletedLayout;
    public TextView invoicesTotalText,  allTotalLabel, allTotalText, completedTotalLabel, completedTotalText, uncompletedTotalText, uncompletedTotalLabel, rejectedTotalLabel, rejectedTotalText;
    public ImageView settingsButton, updateButton, globalSearchButton, addExpenseButton,
            allImage, completedImage, completedImageUncompleted, rejectedImage,
            submitButton, sortButton, listSearchButton, attachmentButton, resetSearchButton;
    public EditText listSearchEdit;
    public PopupMenu sortMenu;
    public TextView selectAllText;
    public TextView attachmentCountText;
    public boolean isDateDescending;
    public TextView companyNameText, userNameText;
    /**
     * One callback shared by every AllowanceSubmitter request this screen sends; the update check
     * in onResume uses the same listener class with 0 instead of 1.
     */
    public final DialogCallback serviceCallback = new ExpenseListsListener(this, 1);
    public android.os.Handler handler;
    /**
     * Posted to handler after the first back press and removed by cancelExitTimer; it is built
     * with this activity.
     */
    public Runnable exitRunnable;
    /**
     * True between a first back press and either the second press or the timer; any click clears
     * it, so tapping the screen cancels a pending exit.
     */
    public boolean isExitPending;

    public ExpenseData dataHolder;

    /**
     * Value of the "Type" extra, never null after onCreate; it is cleared on every click.
     */
    public String typeExtra = "";

    public ProgressBar progressBar = null;
    /**
     * Set true in onResume and onNewIntent and false in onPause.
     */
    public boolean isResumed;

    public AppUpdateManager appUpdateManager;
    /**
     * Receives "selectAllReset" (matched case-insensitively) to turn select-all off; any other
     * action is read as arguments[0] = total amount and arguments[1] = currency, both cast to
     * String, and shown as the header total.
     */
    public final DocumentActions selectionListener = new DocumentActions() {
        @Override
        public void onAction(String line, Object... arguments) {
            if (line.equalsIgnoreCase("selectAllReset")) {
                selectAllText.setSelected(false);
                selectAllText.setText(getString(R.string.select_all));
            } else {
                String totalAmountStr = (String) arguments[0] ;
                String currency = (String) arguments[1] ;

                setTotalText(totalAmountStr,  currency);
            }

        }
    };

    /**
     * Single handler for every clickable view, chosen by view id; clearing the exit flag and timer
     * first means any click between two back presses cancels leaving the screen.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isExitPending = false;
            cancelExitTimer();
            typeExtra = "";

            // The popup opens only when the view's tag reads "sort", ignoring case.
            if(v.getId() == R.id.sort) {
                String tag = v.getTag().toString();
                sortMenu.setOnMenuItemClickListener(ExpenseListsActivity.this);
                if (tag.equalsIgnoreCase("sort")) {
                    sortMenu.show();
                }
            } else if (v.getId() == R.id.select_all_check) {
                // Flips the select-all state and its label; the adapter is told and redrawn only
                // when its selectAllChecked differs, with selectAllPending set to the opposite
                // value.
                if(selectAllText.isSelected()) {
                    selectAllText.setSelected(false);
                    selectAllText.setText(getString(R.string.select_all));
                } else  {
                    selectAllText.setSelected(true);
                    selectAllText.setText(getString(R.string.unselect_all));
                }

                if(invoiceAdapter != null) {
                    if(invoiceAdapter.selectAllChecked != selectAllText.isSelected()) {
                        invoiceAdapter.selectAllChecked = selectAllText.isSelected();
                        invoiceAdapter.selectAllPending = !selectAllText.isSelected();
                        invoiceAdapter.notifyDataSetChanged();
                    }
                }

            } else if(v.getId() == R.id.attachment) {
                // Opens the unlinked attachments screen for a fresh ExpenseLine, passing the
                // currency list and the summary's totalCount.
                ExpenseNavigator.getInstance().openUnlinkedAttachments(hostActivity, new ExpenseLine(), expenseModel.currencies, expenseSummary.totalCount, false, true );
            } else if(v.getId() == R.id.submit) {
                // Nothing is sent while offline.
                if(ConnectionChecker.getInstance(hostActivity).isConnected()) {
                    PostingRequest postingLines = new PostingRequest();
                    boolean isSelected =  false;
                    // With select-all on, ids come from every selected line in the full summary;
                    // otherwise only visible lines that are both selected and expenses count.
                    // Example: three visible lines, two selected expenses and one selected
                    // non-expense, gives two ids.
                    if(selectAllText.isSelected()) {
                        for(int i = 0; i < expenseSummary.lines.size(); i++) {
                            if(expenseSummary.lines.get(i).selected) {
                                isSelected =  true;
                                PostingField field = new PostingField();
                                field.putInt("id", expenseSummary.lines.get(i).lineId);
                                postingLines.items.add(field);
                            }
                        }
                    } else {
                        if(invoiceAdapter != null && invoiceAdapter.visibleLines != null) {
                            List<ExpenseLine> lines = invoiceAdapter.visibleLines;

                            for(int i = 0; i < lines.size(); i++) {
                                if(lines.get(i).isExpense && lines.get(i).selected) {
                                    isSelected =  true;
                                    PostingField field = new PostingField();
                                    field.putInt("id", lines.get(i).lineId);
                                    postingLines.items.add(field);
                                }
                            }
                        }
                    }

                    // Sends only when at least one id was collected, and skips while a progress
                    // dialog is already up so a second tap cannot post twice; with nothing
                    // selected an error alert asks for a line.
                    if(isSelected) {
                        if (!ProgressDialog.isDialogShowing()) {
                            // prepare comes first, then the PostingLines list is put into the
                            // prepared params before sending, the same order every request in this
                            // file uses.
                            AllowanceSubmitter.prepare(serviceCallback, 0);
                            AllowanceSubmitter.params.params.put("PostingLines", postingLines);
                            ProgressDialog.showDialog(hostActivity);
                            AllowanceSubmitter.service(serviceCallback).send(9, AllowanceSubmitter.params, 101);
                        }
                    } else {
                        AlertDialogManager.getInstance().showDialog(hostActivity, getResources().getString(R.string.error), getResources().getString(R.string.select_line), 	getResources().getString(R.string.ok), "", null);
                    }
                }
            } else if(v.getId() == R.id.add_expense) {
                // filterType is reset to 1 before the null check, so it changes even when the
                // handler returns early.
                filterType = 1;
                if(expenseSummary == null || expenseModel == null) return;

                ExpenseNavigator.getInstance().openAddDetail(hostActivity, expenseSummary.totalCount, new ExpenseLine(), expenseModel.currencies, false);
            } else if(v.getId() == R.id.user_name) {
                // The picker only opens when AppState.lines has two or more entries.
                if(AppState.lines == null || AppState.lines.size() < 2) return;

                // bottom sheet listing the available entries, current one marked
                ExpenseSheetManager sheetManager = ExpenseSheetManager.getInstance();
                Activity activity = hostActivity;
                ExpenseLookupListener lookupListener = new ExpenseLookupListener(ExpenseListsActivity.this);
                // Any sheet already open is dismissed first, so sheetManager only ever holds one
                // sheetDialog.
                sheetManager.dismissSheet();
                sheetManager.sheetDialog = new BottomSheetDialog(activity);
                sheetManager.sheetDialog.setContentView(R.layout.bottomsheet_layout);
                sheetManager.sheetDialog.setCancelable(true);
                RecyclerView sheetRecycler = (RecyclerView) sheetManager.sheetDialog.findViewById(R.id.bottom_sheet_recyclerview);
                ImageView closeButton = (ImageView) sheetManager.sheetDialog.findViewById(R.id.close_alert);
                ((EditText) sheetManager.sheetDialog.findViewById(R.id.bottomsheet_search_edit)).setVisibility(View.INVISIBLE);
                sheetRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
                RadioItemAdapter itemAdapter = new RadioItemAdapter(activity);
                itemAdapter.items = AppState.lines;
                // The current expense's user name marks the preselected entry; a tap goes to
                // SheetItemClickListener, which gets lookupListener for this activity.
                itemAdapter.defaultSelection = AppState.currentExpense.userName;
                itemAdapter.listener = new SheetItemClickListener(sheetManager, sheetRecycler, lookupListener);
                sheetRecycler.setAdapter(itemAdapter);
                // Both the close icon and any other dismissal go through sheetManager, so its
                // sheet reference is handled in one place.
                closeButton.setOnClickListener(new DialogDismissClickListener(sheetManager));
                sheetManager.sheetDialog.setOnDismissListener(new DialogDismissListener(sheetManager));
                sheetManager.sheetDialog.show();
            } else if(v.getId() == R.id.all_invoices_rl || v.getId() == R.id.all_total_lbl || v.getId() == R.id.all_total || v.getId() == R.id.all_image) {
                filterType = 1;
                if(expenseSummary == null) return;

                selectAllText.setSelected(false);
                selectAllText.setText(getString(R.string.select_all));

                if(invoiceAdapter != null) {
                    if(invoiceAdapter.selectAllChecked != selectAllText.isSelected()) {
                        invoiceAdapter.selectAllChecked = selectAllText.isSelected();
                        invoiceAdapter.selectAllPending = !selectAllText.isSelected();
                    }
                }

                if(invoiceAdapter != null) {
                    invoiceAdapter.applyFilter(filterType);
                }

                highlightFilter(filterType);
                // Example: total "250.00" with currency "DKK" shows "250.00 DKK".
                setTotalText(expenseSummary.total, AppState.getCurrency());
            }
            else if(v.getId() == R.id.completed_lines_rl || v.getId() == R.id.completed_total_lbl || v.getId() == R.id.completed_total || v.getId() == R.id.completed_image) {
                filterType = 2;
                if(expenseSummary == null) return;

                selectAllText.setSelected(false);
                selectAllText.setText(getString(R.string.select_all));

                if(invoiceAdapter != null) {
                    if(invoiceAdapter.selectAllChecked != selectAllText.isSelected()) {
                        invoiceAdapter.selectAllChecked = selectAllText.isSelected();
                        invoiceAdapter.selectAllPending = !selectAllText.isSelected();
                    }
                }

                if(invoiceAdapter != null) {
                    invoiceAdapter.applyFilter(filterType);
                }

                highlightFilter(filterType);
                setTotalText(expenseSummary.completedTotal, AppState.getCurrency());

            }
            else if(v.getId() == R.id.uncompledted_rl || v.getId() == R.id.uncompledted_total_lbl || v.getId() == R.id.uncompledted_total || v.getId() == R.id.uncompledted_image) {
                filterType = 3;
                if(expenseSummary == null) return;

                selectAllText.setSelected(false);
                selectAllText.setText(getString(R.string.select_all));

                if(invoiceAdapter != null) {
                    if(invoiceAdapter.selectAllChecked != selectAllText.isSelected()) {
                        invoiceAdapter.selectAllChecked = selectAllText.isSelected();
                        invoiceAdapter.selectAllPending = !selectAllText.isSelected();
                    }
                }

                if(invoiceAdapter != null) invoiceAdapter.applyFilter(filterType);

                highlightFilter(filterType);
                setTotalText(expenseSummary.uncompletedTotal, AppState.getCurrency());

            }
            else if(v.getId() == R.id.rejected_rl || v.getId() == R.id.rejected_total_lbl || v.getId() == R.id.rejected_total || v.getId() == R.id.rejected_image) {
                filterType = 4;
                if(expenseSummary == null) return;

                selectAllText.setSelected(false);
                selectAllText.setText(getString(R.string.select_all));

                if(invoiceAdapter != null) {
                    if(invoiceAdapter.selectAllChecked != selectAllText.isSelected()) {
                        invoiceAdapter.selectAllChecked = selectAllText.isSelected();
                        invoiceAdapter.selectAllPending = !selectAllText.isSelected();
                    }
                }

                if(invoiceAdapter != null)
                    invoiceAdapter.applyFilter(filterType);

                highlightFilter(filterType);
                setTotalText(expenseSummary.rejectedTotal, AppState.getCurrency());
            }
            else if(v.getId() == R.id.list_search) {
                // Text made only of spaces counts as empty; then the field gets focus and the soft
                // keyboard opens instead of searching. Otherwise the adapter filters by the text
                // within the current tab.
                if(listSearchEdit.getText() != null && !listSearchEdit.getText().toString().trim().isEmpty() && invoiceAdapter != null) {
                    invoiceAdapter.filterByTextAndType(listSearchEdit.getText(), filterType);
                    ExpenseUtils.hideKeyboard(hostActivity);
                } else {
                    listSearchEdit.requestFocus();
                    ((InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(listSearchEdit, InputMethodManager.SHOW_IMPLICIT);
                }
            } else if(v.getId() == R.id.settings) {
                if(expenseModel == null) return;
                // The whole model goes to settings as the "ExpenseModel" extra; the progress
                // dialog for this activity is dismissed before leaving.
                Intent intent = new Intent(hostActivity, SettingsActivity.class);
                intent.putExtra("ExpenseModel", expenseModel);
                ProgressDialog.dismissFor(hostActivity);
                hostActivity.startActivity(intent);
            } else if(v.getId() == R.id.global_search) {
                if(expenseModel == null) return;
                if(expenseSummary == null) return;
                // Needs both the model and the summary; passes the currency list and the summary's
                // totalCount.
                Intent intent = new Intent(hostActivity, SearchActivity.class);
                intent.putExtra("currencyList", expenseModel.currencies);
                intent.putExtra("notlinkedCount", expenseSummary.totalCount);
                ProgressDialog.dismissFor(hostActivity);
                hostActivity.startActivity(intent);

            } else if(v.getId() == R.id.reset_search) {
                // Same path as clearing the search from code: empties the field, hides the
                // keyboard and the reset button.
                updateResetButton(ExpenseListsActivity.this, true);
            } else if(v.getId() == R.id.update) {
                try {
                    // Opens the store app page through the market scheme; when no app handles it,
                    // the https store page is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        }
    };

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lineslist);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // hostActivity must be set before any handler or request below uses it.
        hostActivity =  this;

        Context applicationContext = getApplicationContext();
        appUpdateManager = AppUpdateManagerFactory.create(applicationContext);
        typeExtra = getIntent().getStringExtra("Type");

        if(typeExtra == null) typeExtra = "";

        // Any non-empty Type lowers AppState.cachedCount by one, never below 0. Example: count 3
        // with Type "RejExp" becomes 2 and the rejected tab is shown.
        if(!typeExtra.isEmpty()) {
            if (AppState.cachedCount > 0)  AppState.cachedCount -- ;
        }

        // Compared ignoring case; any other value keeps the default tab 1.
        if(typeExtra.equalsIgnoreCase("RejExp"))
            filterType = 4;
        else if(typeExtra.equalsIgnoreCase("LineAdded"))
            filterType = 1;

        // Both static fields point at this activity so shared helpers work against the current
        // screen.
        ExpenseUtils.appContext  = ExpenseUtils.currentActivity =  hostActivity;

        progressBar = findViewById(R.id.progress_circular);

        settingsButton = findViewById(R.id.settings);
        updateButton = findViewById(R.id.update);
        globalSearchButton = findViewById(R.id.global_search);

        companyNameText = findViewById(R.id.company_name);
        userNameText = findViewById(R.id.user_name);
        invoicesTotalText = findViewById(R.id.invoices_total);

        addExpenseButton = findViewById(R.id.add_expense);

        RelativeLayout infoLayout = findViewById(R.id.info);
        infoLayout.setVisibility(View.VISIBLE);

        LinearLayout buttonsLayout = findViewById(R.id.buttons);
        filterButtons = findViewById(R.id.filter_btns);
        filterButtons.setVisibility(View.VISIBLE);

        allInvoicesLayout = findViewById(R.id.all_invoices_rl);
        allImage = findViewById(R.id.all_image);
        allTotalLabel = findViewById(R.id.all_total_lbl);
        allTotalText = findViewById(R.id.all_total);

        completedLinesLayout = findViewById(R.id.completed_lines_rl);
        completedImage = findViewById(R.id.completed_image);
        completedTotalLabel = findViewById(R.id.completed_total_lbl);
        completedTotalText = findViewById(R.id.completed_total);

        uncompletedLayout = findViewById(R.id.uncompledted_rl);
        completedImageUncompleted = findViewById(R.id.uncompledted_image);
        uncompletedTotalLabel = findViewById(R.id.uncompledted_total_lbl);
        uncompletedTotalText = findViewById(R.id.uncompledted_total);

        RelativeLayout rejectedLayout = findViewById(R.id.rejected_rl);
        rejectedImage = findViewById(R.id.rejected_image);
        rejectedTotalLabel = findViewById(R.id.rejected_total_lbl);
        rejectedTotalText = findViewById(R.id.rejected_total);

        submitButton = findViewById(R.id.submit);
        attachmentButton = findViewById(R.id.attachment);
        attachmentCountText = findViewById(R.id.attachment_count);
        selectAllText = findViewById(R.id.select_all_check);

        sortButton = findViewById(R.id.sort);
        listSearchButton = findViewById(R.id.list_search);
        resetSearchButton = findViewById(R.id.reset_search);
        // The reset button stays hidden until something calls updateResetButton with false.
        resetSearchButton.setVisibility(View.GONE);
        listSearchEdit = findViewById(R.id.list_search_edit);

        invoicesRecycler = findViewById(R.id.invoices_recycler);

        resetSearchButton.setOnClickListener(clickListener);
        userNameText.setOnClickListener(clickListener);

        submitButton.setOnClickListener(clickListener);

        // The attachment button starts disabled; nothing in this file enables it.
        attachmentButton.setEnabled(false);
        attachmentButton.setOnClickListener(clickListener);
        addExpenseButton.setOnClickListener(clickListener);

        globalSearchButton.setOnClickListener(clickListener);
        updateButton.setOnClickListener(clickListener);

        settingsButton.setOnClickListener(clickListener);
        selectAllText.setOnClickListener(clickListener);

        sortMenu = new PopupMenu(hostActivity, sortButton);
        sortButton.setOnClickListener(clickListener);

        allInvoicesLayout.setOnClickListener(clickListener);
        completedLinesLayout.setOnClickListener(clickListener);
        uncompletedLayout.setOnClickListener(clickListener);
        rejectedLayout.setOnClickListener(clickListener);

        allTotalText.setOnClickListener(clickListener);
        allTotalLabel.setOnClickListener(clickListener);
        completedTotalLabel.setOnClickListener(clickListener);
        completedTotalText.setOnClickListener(clickListener);
        uncompletedTotalLabel.setOnClickListener(clickListener);
        uncompletedTotalText.setOnClickListener(clickListener);
        rejectedTotalLabel.setOnClickListener(clickListener);
        rejectedTotalText.setOnClickListener(clickListener);

        allImage.setOnClickListener(clickListener);
        completedImage.setOnClickListener(clickListener);
        completedImageUncompleted.setOnClickListener(clickListener);
        rejectedImage.setOnClickListener(clickListener);

        // Applies the tab picked from the Type extra before any data arrives.
        highlightFilter(filterType);

        listSearchButton.setOnClickListener(clickListener);
        listSearchEdit.addTextChangedListener(new SearchTextWatcher(this));
        listSearchEdit.setOnEditorActionListener(new EditorActionListener(this));

        // First request, sent only when online and no progress dialog is up; both user id
        // parameters carry AppState.currentIndex and the reply goes to serviceCallback.
        if (ConnectionChecker.getInstance(hostActivity).isConnected()) {
            if (!ProgressDialog.isDialogShowing()) {
                AllowanceSubmitter.prepare(this.serviceCallback, 0);
                AllowanceSubmitter.params.putInt("LoginUsrId", AppState.currentIndex);
                AllowanceSubmitter.params.putInt("ActionByUId", AppState.currentIndex);
                ProgressDialog.showDialog(hostActivity);
                AllowanceSubmitter.service(this.serviceCallback).send(6, AllowanceSubmitter.params, new Object[]{null});
            }
        }
    }

    /**
     * Returns false, leaving the item unhandled, for an empty title or a missing summary; returns
     * true but does nothing when the adapter holds no lines.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if(item.getTitle() == null || item.getTitle().toString().isEmpty()) return false;

        if(expenseSummary == null) return false;

        int length = 0;
        if(invoiceAdapter != null) {
            if(invoiceAdapter.allLines != null) length =  invoiceAdapter.allLines.size();
        }

        if(length <= 0)  return true;

        final String category = item.getTitle().toString();

        // The date item sorts the visible lines in place, flipping direction each tap;
        // isDateDescending starts false, so the first tap sorts oldest first and the next newest
        // first.
        if(category.equalsIgnoreCase(getString(R.string.date))) {
            List<ExpenseLine> filteredLines = invoiceAdapter.visibleLines;

            if(isDateDescending)
                Collections.sort(filteredLines, Collections.reverseOrder(DateComparator.INSTANCE));
            else
                Collections.sort(filteredLines, DateComparator.INSTANCE);

            invoiceAdapter.visibleLines = filteredLines;
            // Clears the adapter's selected position because rows moved.
            invoiceAdapter.selectedPosition = -1;
            invoiceAdapter.notifyDataSetChanged();

            isDateDescending = !isDateDescending;
        } else {
            // Any other title is passed to the adapter as a category within the current tab; "All"
            // or "Alle" also moves back to tab 1 and its total.
            invoiceAdapter.filterByType(category, filterType);
            if(item.getTitle().toString().equalsIgnoreCase("All") || item.getTitle().toString().equalsIgnoreCase("Alle")) {
                filterType = 1;
                highlightFilter(filterType);
                setTotalText(expenseSummary.total, AppState.getCurrency());
            }
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        isResumed = true;
        ExpenseUtils.appContext  = ExpenseUtils.currentActivity =  hostActivity;

        // When the stored "pref_lang" no longer matches langPref the screen restarts with its own
        // intent so text reloads in the new language; nothing else runs in that case.
        if(!langPref.equalsIgnoreCase(PreferenceStore.getInstance().getPreference("pref_lang"))) {
            finish();
            startActivity(getIntent());
        } else {
            // Update availability is checked on every resume; the result goes to an
            // ExpenseListsListener built with 0.
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new ExpenseListsListener(this, 0));

            if(!ProgressDialog.isDialogShowing()) {
                if(expenseModel != null) {
                    int index = AppState.currentIndex;
                    // Uses the index picked last time through fetchLines when AppState.initialized
                    // is set, otherwise the logged-in user's index.
                    if(AppState.initialized) index = AppState.selectedIndex;

                    fetchLines(index, "");
                }
            }
        }
    }

    /**
     * Records which index was asked for even when no request goes out; AppState.initialized is
     * true only when it differs from currentIndex. Example: currentIndex 5, fetchLines(7, "") sets
     * initialized true and selectedIndex 7, so the next onResume reloads index 7.
     */
    public final void fetchLines(int index, String searchText) {
        if (ConnectionChecker.getInstance(hostActivity).isConnected()) {
            AppState.initialized = index != AppState.currentIndex;
            AppState.selectedIndex = index;

            // Skipped while a dialog is up or the submitter is busy; this request shows the inline
            // progress bar rather than the dialog.
            if (!ProgressDialog.isDialogShowing() && !AllowanceSubmitter.isBusy()) {
                AllowanceSubmitter.prepare(this.serviceCallback, 0);
                AllowanceSubmitter.params.putString("searchText", searchText);
                AllowanceSubmitter.progressBar = progressBar;
                AllowanceSubmitter.service(this.serviceCallback).sendWithProgress(AllowanceSubmitter.progressBar, 4, AllowanceSubmitter.params, new Object[]{null});
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Result -1 is Activity.RESULT_OK; any other result for request 11 shows a download-failed
        // toast.
        if(requestCode == 11) {
            if(resultCode != -1)
                ExpenseUtils.showShortToast(hostActivity, getString(R.string.download_failed));
        }
    }

    @Override
    public void onBackPressed() {
        // Second press within the window: the timer is dropped and the screen finishes with
        // RESULT_OK and "On Data Sent" set to true.
        if (isExitPending) {
            isExitPending = false;
            cancelExitTimer();

            Intent backIntent = new Intent();
            backIntent.putExtra("On Data Sent", true);
            setResult(-1, backIntent);
            finish();
        } else {
            ExpenseUtils.showLongToast(hostActivity,getString(R.string.exitfromapp));
            isExitPending = true;

            // Any earlier timer is cancelled first, so only one reset runnable is pending, 2000 ms
            // after the latest first press.
            cancelExitTimer();
            handler = new android.os.Handler();
            exitRunnable = new ResetFlagRunnable(this);

            handler.postDelayed(exitRunnable,  2000);
        }
    }

    /**
     * Static so listeners can call it with the activity; true clears the field only when it has
     * text, hides the keyboard and hides the reset button, while false just shows the button.
     */
    public static void updateResetButton(ExpenseListsActivity activity, boolean isClear) {
        if(isClear) {
            if(activity.listSearchEdit.getText() != null && !activity.listSearchEdit.getText().toString().isEmpty())
                activity.listSearchEdit.setText("");

            ExpenseUtils.hideKeyboard(activity.hostActivity);
            activity.resetSearchButton.setVisibility(View.GONE);
        } else {
            activity.resetSearchButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Dismiss all active dialogs and sheets
        ProgressDialog.dismissFor(hostActivity);

        ExpenseDialogs.getInstance().hideDialog();

        // dismiss sheet
        ExpenseSheetManager.getInstance().dismissSheet();

        progressBar.setVisibility(View.GONE);
        // Removes any pending reset runnable so it cannot run after the screen is gone.
        cancelExitTimer();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        isResumed = true;

        // Without a Type extra the current typeExtra and filterType stay as they are.
        if(intent == null || intent.getStringExtra("Type") == null) return;

        typeExtra = intent.getStringExtra("Type");
        if(typeExtra == null) typeExtra = "";

        // Same count and tab rules as onCreate; highlightFilter is not called here.
        if(!typeExtra.isEmpty()) {
            if (AppState.cachedCount > 0)  AppState.cachedCount -- ;
        }

        if(typeExtra.equalsIgnoreCase("RejExp"))
            filterType = 4;
        else if(typeExtra.equalsIgnoreCase("LineAdded"))
            filterType = 1;
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    /**
     * Safe to call repeatedly: it does nothing when no timer exists and clears both references
     * when one does.
     */
    public final void cancelExitTimer() {
        if (handler != null) {
            handler.removeCallbacks( exitRunnable);
            handler = null;
            exitRunnable = null;
        }
    }

    /**
     * Type 0 hides the filter bar and leaves filterType alone; other values show the bar and are
     * stored. For 1 to 4 exactly one tab image is selected and its label and total turn "#ffffff"
     * while the rest use "#192750"; select-all shows only for 1 and 2. Values above 4 change no
     * styling.
     */
    public final void highlightFilter(int type) {
        if(type == 0) {
            filterButtons.setVisibility(View.GONE);
        } else {
            filterButtons.setVisibility(View.VISIBLE);
            filterType = type;
        }

        if(type == 1) {
            allImage.setSelected(true);
            // Only the all tab's layout is marked selected here; the other branches clear it
            // without selecting their own layouts.
            allInvoicesLayout.setSelected(true);
            completedImageUncompleted.setSelected(false);
            completedImage.setSelected(false);
            rejectedImage.setSelected(false);

            allTotalLabel.setTextColor(Color.parseColor("#ffffff"));
            allTotalText.setTextColor(Color.parseColor("#ffffff"));

            completedTotalLabel.setTextColor(Color.parseColor("#192750"));
            completedTotalText.setTextColor(Color.parseColor("#192750"));

            uncompletedTotalLabel.setTextColor(Color.parseColor("#192750"));
            uncompletedTotalText.setTextColor(Color.parseColor("#192750"));

            rejectedTotalLabel.setTextColor(Color.parseColor("#192750"));
            rejectedTotalText.setTextColor(Color.parseColor("#192750"));

            selectAllText.setVisibility(View.VISIBLE);

        } else if(type == 2) {
            allImage.setSelected(false);
            allInvoicesLayout.setSelected(false);
            completedImageUncompleted.setSelected(false);
            completedImage.setSelected(true);
            rejectedImage.setSelected(false);

            allTotalLabel.setTextColor(Color.parseColor("#192750"));
            allTotalText.setTextColor(Color.parseColor("#192750"));

            completedTotalLabel.setTextColor(Color.parseColor("#ffffff"));
            completedTotalText.setTextColor(Color.parseColor("#ffffff"));

            uncompletedTotalLabel.setTextColor(Color.parseColor("#192750"));
            uncompletedTotalText.setTextColor(Color.parseColor("#192750"));

            rejectedTotalLabel.setTextColor(Color.parseColor("#192750"));
            rejectedTotalText.setTextColor(Color.parseColor("#192750"));

            selectAllText.setVisibility(View.VISIBLE);
        }
        else if(type == 3) {
            allImage.setSelected(false);
            allInvoicesLayout.setSelected(false);
            completedImageUncompleted.setSelected(true);
            completedImage.setSelected(false);
            rejectedImage.setSelected(false);

            allTotalLabel.setTextColor(Color.parseColor("#192750"));
            allTotalText.setTextColor(Color.parseColor("#192750"));

            completedTotalLabel.setTextColor(Color.parseColor("#192750"));
            completedTotalText.setTextColor(Color.parseColor("#192750"));

            uncompletedTotalLabel.setTextColor(Color.parseColor("#ffffff"));
            uncompletedTotalText.setTextColor(Color.parseColor("#ffffff"));

            rejectedTotalLabel.setTextColor(Color.parseColor("#192750"));
            rejectedTotalText.setTextColor(Color.parseColor("#192750"));

            selectAllText.setVisibility(View.GONE);
        }
        else if(type == 4) {
            allImage.setSelected(false);
            allInvoicesLayout.setSelected(false);
            completedImageUncompleted.setSelected(false);
            completedImage.setSelected(false);
            rejectedImage.setSelected(true);

            allTotalLabel.setTextColor(Color.parseColor("#192750"));
            allTotalText.setTextColor(Color.parseColor("#192750"));

            completedTotalLabel.setTextColor(Color.parseColor("#192750"));
            completedTotalText.setTextColor(Color.parseColor("#192750"));

            uncompletedTotalLabel.setTextColor(Color.parseColor("#192750"));
            uncompletedTotalText.setTextColor(Color.parseColor("#192750"));

            rejectedTotalLabel.setTextColor(Color.parseColor("#ffffff"));
            rejectedTotalText.setTextColor(Color.parseColor("#ffffff"));

            selectAllText.setVisibility(View.GONE);
        }
    }

    /**
     * Joins value, a space and currency; a null value shows as "null" by string concatenation.
     */
    public final void setTotalText(String value, String currency) {
        invoicesTotalText.setText(  value+" "+ currency );
    }

}
