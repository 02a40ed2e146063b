/*
 * Runs a paged search for expense lines over a chosen date range and shows the results in a list
 * with a total, a page picker and a sort menu. A search starts from a text change, the search icon
 * or a resume. runSearch sends the text, the date fields, pageNo and pageSize to
 * AllowanceSubmitter, and responseCallback fills the adapter, totals and page list from the
 * returned ExpenseSummary. The date pickers move fromCalendar and toCalendar, and
 * validateDateRange sets timePeriodExceeded, which blocks searches while the range exceeds 184
 * days. The running instance is published in ExpenseUtils.searchActivity from onResume until
 * onDestroy.
 */
package dk.garnonor.navidocexpense.activities;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.InvoiceLineAdapter;
import app.events.AlertDialogManager;
import app.events.ExpenseDialogs;
import app.events.ExpenseSheetManager;
import app.expense.AppState;
import app.expense.ExpenseUtils;
import app.expense.PreferenceStore;
import app.expense.ProgressDialog;

import callbacks.DialogCallback;
import app.callbacks.DocumentActions;

import dk.garnonor.navidocexpense.R;

import lookup.ExpenseLookupListener;

import listeners.ClearDateDialogListener;
import listeners.EditorActionListener;
import listeners.FilterClickListener;
import listeners.SearchResultListener;
import listeners.LocaleActivity;

import app.model.Currency;
import app.model.DateComparator;
import app.model.ExpenseLine;
import app.model.ExpenseSummary;

import network.ConnectionChecker;

import api.AllowanceSubmitter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the screen state in public fields, and passes this activity to the listeners it creates.
 */
public class SearchActivity extends LocaleActivity implements PopupMenu.OnMenuItemClickListener {

    public static final int defaultFlag = 0;
    public TextView companyNameView, userNameView, linesTotal, searchTotal, fromDateView, toDateView;
    /**
     * All three calendars are captured when the activity is created; this class never moves
     * todayCalendar, which is the upper bound checked in both date listeners.
     */
    public final Calendar fromCalendar = Calendar.getInstance();
    public final Calendar toCalendar = Calendar.getInstance();
    public final Calendar todayCalendar = Calendar.getInstance();
    public ImageView backButton, sortButton, globalSearchIcon, resetSearchButton;
    public EditText globalSearchEdit;
    public DatePickerDialog datePickerDialog;
    public RecyclerView invoicesRecycler;
    public InvoiceLineAdapter adapter;
    /**
     * sortDescending flips on each date sort and is reset to false by every successful result;
     * while timePeriodExceeded is true, the watcher, the search icon and onResume send no search.
     */
    public boolean sortDescending, timePeriodExceeded;
    public TextView pageValue, pageSizeLabel, pageTotal;
    public LinearLayout pageLayout;
    public PopupMenu sortPopupHelper;
    public ExpenseSummary invoiceResult = null;
    /**
     * Page numbers, page sizes and currencies reuse Currency as an id/name pair so that
     * ExpenseSheetManager can list them as options.
     */
    public ArrayList<Currency> pageNumbers, pageSizes, currencies;
    /**
     * pageNo and pageSize start at 1 and 50 and are replaced by the values of each successful
     * result, so the next search asks for the same page.
     */
    public int pageNo = 1, pageSize = 50, notLinkedCount;
    public ProgressBar progressBar = null;

    /**
     * Every edit of the search field reruns the search with the current page and page size, unless
     * the date range is too long.
     */
    public TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(final Editable editable) {
            // A null editable clears the shown lines and hides the reset button; otherwise the
            // reset button is shown before searching.
            if (editable == null) {
                if (adapter != null) {
                    adapter.clearLines();
                    adapter.notifyDataSetChanged();
                }
                updateResetButton(true);
            } else {
                updateResetButton(false);
                if (!timePeriodExceeded)
                    runSearch(editable.toString(), pageNo, pageSize);
                else
                    ExpenseUtils.showLongToast(hostActivity, getString(R.string.time_period_msg));
            }
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }
    };

    /**
     * Passing true empties the search field, hides the keyboard and hides the reset button;
     * passing false only shows the reset button.
     */
    public void updateResetButton(final boolean showGlobalSearchText) {
        if (showGlobalSearchText) {
            if (globalSearchEdit.getText() != null && !globalSearchEdit.getText().toString().isEmpty()) {
                // The watcher is detached while the text is cleared, so that clearing does not
                // fire afterTextChanged and send a search for the empty text.
                globalSearchEdit.removeTextChangedListener(searchTextWatcher);
                globalSearchEdit.setText("");
                globalSearchEdit.addTextChangedListener(searchTextWatcher);
            }
            ExpenseUtils.hideKeyboard(hostActivity);
            resetSearchButton.setVisibility(View.GONE);
        } else
            resetSearchButton.setVisibility(View.VISIBLE);
    }

    /**
     * Mode 0 listener given to a newly created adapter; each later result attaches a mode 1
     * SearchResultListener instead.
     */
    public final DocumentActions itemClickListener = new SearchResultListener(this, 0);

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // currencies stays null when the intent has no currencyList extra; notLinkedCount falls
        // back to 0.
        if (this.getIntent().hasExtra("currencyList"))
            currencies = (ArrayList<Currency>) this.getIntent().getSerializableExtra("currencyList");
        notLinkedCount = this.getIntent().getIntExtra("notlinkedCount", 0);

        // hostActivity is set before any view setup, because the popup menu, the dialogs and the
        // keyboard calls below take it as their context.
        hostActivity = this;
        progressBar = findViewById(R.id.progress_circular);
        companyNameView = findViewById(R.id.company_name);
        userNameView = findViewById(R.id.user_name);
        backButton = findViewById(R.id.back_button);
        linesTotal = findViewById(R.id.lines_total);
        searchTotal = findViewById(R.id.search_total);
        pageLayout = findViewById(R.id.page_rl);
        pageValue = findViewById(R.id.page_value);
        pageTotal = findViewById(R.id.page_total);
        pageSizeLabel = findViewById(R.id.page_size);
        sortButton = findViewById(R.id.sort);
        globalSearchIcon = findViewById(R.id.global_search_icon);
        resetSearchButton = findViewById(R.id.global_reset_search);
        // The reset button stays hidden until text is typed into the search field.
        resetSearchButton.setVisibility(View.GONE);
        globalSearchEdit = findViewById(R.id.global_search_edit);
        invoicesRecycler = findViewById(R.id.invoices_recycler);
        resetSearchButton.setOnClickListener(clickListener);
        fromDateView = findViewById(R.id.from_date);
        toDateView = findViewById(R.id.to_date);
        fromDateView.setOnClickListener(clickListener);
        toDateView.setOnClickListener(clickListener);
        findViewById(R.id.from_date_lbl).setOnClickListener(clickListener);
        findViewById(R.id.to_date_lbl).setOnClickListener(clickListener);

        backButton.setOnClickListener(clickListener);
        companyNameView.setOnClickListener(clickListener);
        userNameView.setOnClickListener(clickListener);
        sortPopupHelper = new PopupMenu(hostActivity, sortButton);
        sortButton.setOnClickListener(clickListener);
        // The sort button is wired but hidden, so the sort menu cannot be opened from this screen
        // until something shows the button.
        sortButton.setVisibility(View.GONE);
        pageValue.setOnClickListener(clickListener);
        pageSizeLabel.setOnClickListener(clickListener);
        // The tag 50 matches the default pageSize.
        pageSizeLabel.setTag(50);
        pageSizes = new ArrayList<>();
        // The two page-size options, 50 and 100, use the same value as id and name.
        final Currency currency1 = new Currency();
        final Currency currency2 = new Currency();
        currency1.id = 50;
        currency1.name = String.valueOf(50);
        currency2.id = 100;
        currency2.name = String.valueOf(100);
        pageSizes.add(currency1);
        pageSizes.add(currency2);
        globalSearchIcon.setOnClickListener(clickListener);
        globalSearchEdit.addTextChangedListener(searchTextWatcher);
        globalSearchEdit.setOnEditorActionListener(new EditorActionListener(this));
        companyNameView.setText(AppState.serverUrl);
        userNameView.setText(AppState.currentExpense.userName);

        // Initialize calendar objects to 6 months back and today
        fromCalendar.add(Calendar.MONTH, -6);
        // The default range is six months back from today; it is checked once, with the toast
        // allowed, so timePeriodExceeded starts in line with the shown dates.
        toDateView.setText(ExpenseUtils.formatDate(toCalendar.getTime()));
        fromDateView.setText(ExpenseUtils.formatDate(fromCalendar.getTime()));
        validateDateRange(fromDateView.getText().toString(), toDateView.getText().toString(), false);

    }

    /**
     * Returns false when the item has no title or no result has arrived. A title equal to the date
     * string sorts the visible lines by date; any other title is passed to the adapter as a type
     * filter, and "All" or "Alle" also restores the full total of the result.
     */
    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        if (item.getTitle() == null || item.getTitle().toString().isEmpty())
            return false;
        if (invoiceResult == null) return false;
        if (adapter != null) {
            if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.date))) {
                final List<ExpenseLine> lines = adapter.visibleLines;
                // The first date sort after a result is ascending, because each result resets
                // sortDescending to false; each later press reverses the order.
                Collections.sort(lines, sortDescending
                        ? Collections.reverseOrder(DateComparator.INSTANCE)
                        : DateComparator.INSTANCE);
                adapter.visibleLines = lines;
                // The selection is cleared because sorting moves lines to other positions.
                adapter.selectedPosition = -1;
                sortDescending = !sortDescending;
                adapter.notifyDataSetChanged();
            } else {
                adapter.filterByType(item.getTitle().toString(), 1);
                if (item.getTitle().toString().equalsIgnoreCase("All") || item.getTitle().toString().equalsIgnoreCase("Alle"))
                    showLinesTotal(invoiceResult.total, AppState.getCurrency());
            }
        }
        return true;

    }

    /**
     * Dispatches on the view id; SearchHandler lets the listeners built here, which are given this
     * handler, reach the activity.
     */
    public View.OnClickListener clickListener = new SearchHandler() {
        @Override
        public void onClick(final View view) {
            if (view.getId() == R.id.back_button) {
                onBackPressed();
            } else if (view.getId() == R.id.sort) {
                // The popup is shown only when the sort view's tag reads "sort".
                final String tag = view.getTag().toString();
                sortPopupHelper.setOnMenuItemClickListener(SearchActivity.this);
                if (tag.equalsIgnoreCase("sort"))
                    sortPopupHelper.show();
            } else if (view.getId() == R.id.page_size) {
                // FilterClickListener mode 0 handles the page-size choice and mode 1 the
                // page-number choice.
                ExpenseSheetManager.getInstance().showOptions(SearchActivity.this.hostActivity, pageSizes, new FilterClickListener(this, 0));
            } else if (view.getId() == R.id.page_value) {
                // The page picker opens only when the last result had more than one page.
                if (pageNumbers != null && pageNumbers.size() > 1)
                    ExpenseSheetManager.getInstance().showOptions(SearchActivity.this.hostActivity, pageNumbers, new FilterClickListener(this, 1));
            } else if (view.getId() == R.id.global_search_icon) {
                // When the search field is blank, the icon focuses the field and opens the
                // keyboard instead of searching.
                if (globalSearchEdit.getText() == null ||
                        globalSearchEdit.getText().toString().trim().isEmpty()) {
                    globalSearchEdit.requestFocus();
                    ((InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(globalSearchEdit, InputMethodManager.SHOW_IMPLICIT);
                } else if (!timePeriodExceeded) {
                    runSearch(globalSearchEdit.getText().toString(), pageNo, pageSize);
                    ExpenseUtils.hideKeyboard(hostActivity);
                } else {
                    ExpenseUtils.showLongToast(hostActivity, getString(R.string.time_period_msg));
                }
            } else if (view.getId() == R.id.global_reset_search) {
                updateResetButton(true);
            } else if (view.getId() == R.id.from_date || view.getId() == R.id.from_date_lbl) {
                // The picker opens on the current from-date; its neutral Clear button uses
                // ClearDateDialogListener mode 0.
                datePickerDialog = new DatePickerDialog(
                        SearchActivity.this.hostActivity, fromDateSetListener,
                        fromCalendar.get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH),
                        fromCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.clear),
                        new ClearDateDialogListener(this, 0));
                datePickerDialog.show();
            } else if (view.getId() == R.id.to_date || view.getId() == R.id.to_date_lbl) {
                datePickerDialog = new DatePickerDialog(
                        SearchActivity.this.hostActivity, toDateSetListener, toCalendar.get(Calendar.YEAR), toCalendar.get(Calendar.MONTH),
                        toCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.clear),
                        new ClearDateDialogListener(this, 1));
                // Only the to-date picker is capped at the present moment; a from-date after today
                // is corrected in fromDateSetListener.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        }
    };

    /**
     * Stores the picked from-date and clamps it to today. Otherwise it checks the range quietly,
     * and if the range is too long it moves the to-date instead of blocking searches. For example,
     * with a from-date 250 days before today, the to-date becomes the from-date plus six months,
     * which is at most 184 days and so within the limit.
     */
    public DatePickerDialog.OnDateSetListener fromDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            fromCalendar.set(Calendar.YEAR, year);
            fromCalendar.set(Calendar.MONTH, monthOfYear);
            fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            fromDateView.setText(ExpenseUtils.formatDate(fromCalendar.getTime()));
            if (todayCalendar.before(fromCalendar)) {
                // From Date is greater than today, reset to today
                fromCalendar.setTime(todayCalendar.getTime());
                fromDateView.setText(ExpenseUtils.formatDate(fromCalendar.getTime()));
                timePeriodExceeded = false;
            } else {
                final boolean exceeded = validateDateRange(fromDateView.getText().toString(), toDateView.getText().toString(), true);
                if (exceeded) {
                    // Today is formatted and parsed like the field text, so that both ends of the
                    // difference go through the same conversion.
                    final long diff = (ExpenseUtils.parseDefaultDate(ExpenseUtils.formatDate(todayCalendar.getTime())).getTime() - ExpenseUtils.parseDefaultDate((fromDateView.getText().toString())).getTime());
                    final boolean moreThan6Months = TimeUnit.MILLISECONDS.toDays(diff) > 184;
                    if (moreThan6Months) {
                        toCalendar.setTime(fromCalendar.getTime());
                        toCalendar.add(Calendar.MONTH, 6);
                    } else
                        toCalendar.setTime(todayCalendar.getTime());
                    // After the to-date is moved the range fits again, so searching is allowed.
                    timePeriodExceeded = false;
                    toDateView.setText(ExpenseUtils.formatDate(toCalendar.getTime()));
                }
            }
        }

    };

    /**
     * Stores the picked to-date, clears any error on the field, clamps the date to today, and then
     * checks the range with the toast shown.
     */
    public DatePickerDialog.OnDateSetListener toDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            toCalendar.set(Calendar.YEAR, year);
            toCalendar.set(Calendar.MONTH, monthOfYear);
            toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            toDateView.setText(ExpenseUtils.formatDate(toCalendar.getTime()));
            toDateView.setError(null);
            if (todayCalendar.before(toCalendar)) {
                // To Date is greater than today, reset to today
                toCalendar.setTime(todayCalendar.getTime());
                toDateView.setText(ExpenseUtils.formatDate(toCalendar.getTime()));
                timePeriodExceeded = false;
                validateDateRange(fromDateView.getText().toString(), toDateView.getText().toString(), false);
            } else
                validateDateRange(fromDateView.getText().toString(), toDateView.getText().toString(), false);
        }
    };

    /**
     * Makes this instance the current activity in ExpenseUtils. If the language preference differs
     * from the one this screen started with, the screen restarts with the same intent. Otherwise
     * it reruns a non-empty search, unless a progress dialog is showing or the range is too long.
     */
    @Override
    public void onResume() {
        super.onResume();
        ExpenseUtils.appContext = ExpenseUtils.currentActivity = hostActivity;
        ExpenseUtils.searchActivity = (SearchActivity) hostActivity;
        if (!this.langPref.equalsIgnoreCase(PreferenceStore.getInstance().getPreference("pref_lang"))) {
            finish();
            // The static reference is cleared so that it does not point to the instance being
            // finished.
            ExpenseUtils.searchActivity = null;
            startActivity(this.getIntent());
        } else if (!globalSearchEdit.getText().toString().isEmpty() && !ProgressDialog.isDialogShowing() && !timePeriodExceeded)
            runSearch(globalSearchEdit.getText().toString(), pageNo, pageSize);
    }

    /**
     * Does nothing when there is no connection. The request takes the from-date and the trimmed
     * to-date text, the search text, and the page values given as arguments.
     */
    public final void runSearch(final String search, final int pageNo, final int pageSize) {

        if (ConnectionChecker.getInstance(hostActivity).isConnected()) {

            final ProgressBar pBar = progressBar;
            final DialogCallback callback = responseCallback;
            final String fromDate = fromDateView.getText().toString();
            final String toDate = toDateView.getText().toString().trim();

            // The cancel call comes before the busy check, and a new request is sent only when
            // neither the progress dialog nor the submitter reports work in progress.
            AllowanceSubmitter.service(callback).cancelRequest();
            if (!ProgressDialog.isDialogShowing() && !AllowanceSubmitter.isBusy()) {
                AllowanceSubmitter.prepare(callback, 0);
                AllowanceSubmitter.params.putString("SrchFromDate", fromDate);
                AllowanceSubmitter.params.putString("SrchEndDate", toDate);
                AllowanceSubmitter.params.putString("searchText", search);
                AllowanceSubmitter.params.putInt("PageNo", pageNo);
                AllowanceSubmitter.params.putInt("ItemsPerPage", pageSize);
                AllowanceSubmitter.progressBar = pBar;
                AllowanceSubmitter.service(callback).sendWithProgress(AllowanceSubmitter.progressBar, 15, AllowanceSubmitter.params, new Object[]{null});
            }
        }
    }

    /**
     * Handles the submitter's events by name, ignoring case. The progress bar is hidden for any
     * event, and events other than the three checked below change nothing else.
     */
    public final DialogCallback responseCallback = new DialogCallback() {
        @Override
        public void onResult(final String event, final Object... extras) {

            progressBar.setVisibility(View.GONE);

            if (event.equalsIgnoreCase("OnSuccess")) {
                // On success, extras[0] must be an ExpenseSummary; its line count and total update
                // the header texts.
                invoiceResult = (ExpenseSummary) extras[0];
                sortDescending = false;
                searchTotal.setText(getString(R.string.total) + ": " + invoiceResult.lines.size());
                showLinesTotal(invoiceResult.total, AppState.getCurrency());
                List<ExpenseLine> filteredList = invoiceResult.lines;
                invoicesRecycler.setLayoutManager(
                        new LinearLayoutManager(SearchActivity.this.hostActivity, LinearLayoutManager.VERTICAL, false));
                // An existing adapter gets a non-empty result in place. Otherwise the adapter is
                // created if needed, given a mode 1 line listener and attached to the list, either
                // with the lines or cleared when the result is empty.
                if (filteredList.size() > 0 && adapter != null) {
                    adapter.allLines = filteredList;
                    adapter.visibleLines = filteredList;
                    adapter.selectedPosition = -1;
                    adapter.highlighted = true;
                    adapter.notifyDataSetChanged();
                } else {
                    if (adapter == null)
                        adapter = new InvoiceLineAdapter(SearchActivity.this.hostActivity, itemClickListener);
                    adapter.lineListener = new SearchResultListener(SearchActivity.this, 1);
                    if (filteredList.size() != 0) {
                        adapter.allLines = filteredList;
                        adapter.visibleLines = filteredList;
                        adapter.selectedPosition = -1;
                        adapter.highlighted = true;
                        invoicesRecycler.setAdapter(adapter);
                    } else {
                        adapter.clearLines();
                        invoicesRecycler.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }

                // The page values returned by the server replace the local ones, so a later search
                // keeps that page.
                pageNo = invoiceResult.pageNo;
                pageSize = invoiceResult.pageSize;
                if (invoiceResult.pageCount > 1) {
                    // The page list is built from the first multi-page result and built again
                    // when a result has another count of pages.
                    if (pageNumbers == null || pageNumbers.size() != invoiceResult.pageCount) {
                        pageNumbers = new ArrayList<>();
                        for (int i = 1; i <= invoiceResult.pageCount; i++) {
                            final Currency pageNumber = new Currency();
                            pageNumber.id = i;
                            pageNumber.name = String.valueOf(i);
                            pageNumbers.add(pageNumber);
                        }
                    }
                    pageLayout.setVisibility(View.VISIBLE);
                    pageValue.setText(String.valueOf(invoiceResult.pageNo));
                    pageTotal.setText(String.valueOf(invoiceResult.pageCount));
                } else {
                    pageLayout.setVisibility(View.GONE);
                    // With a single page, pageNo goes back to 1 and the page bar is hidden.
                    pageNo = 1;
                }
            } else if (event.equalsIgnoreCase("OnFailure") || event.equalsIgnoreCase("On Data Sent")) {

                // "On Data Sent" expects an Integer in extras[0] and an optional info string in
                // extras[1], and shows them in an alert with code 101.
                if (event.equalsIgnoreCase("On Data Sent")) {
                    String info = "";
                    if (extras.length > 1) info = (String) extras[1];

                    ExpenseDialogs.getInstance().showAlertDialog(
                            SearchActivity.this.hostActivity, info, 101, (Integer) extras[0], false, new ExpenseLookupListener(SearchActivity.this));

                } else if (extras.length > 1) {
                    // dialog
                    AlertDialogManager.getInstance().showDialog(SearchActivity.this.hostActivity,
                            getResources().getString(R.string.error),
                            (String) extras[0],
                            getResources().getString(R.string.ok),
                            "",
                            null);
                } else {
                    // toast
                    ExpenseUtils.showShortToast(SearchActivity.this.hostActivity, (String) extras[0]);
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Dismisses any progress dialog tied to this screen and hides the bar before teardown; the
     * static reference is cleared last.
     */
    @Override
    public void onDestroy() {
        ProgressDialog.dismissFor(hostActivity);
        progressBar.setVisibility(View.GONE);

        super.onDestroy();
        ExpenseUtils.searchActivity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Returns true and sets timePeriodExceeded when the whole days between the two dates exceed
     * 184; the toast is shown unless suppressToast is set. If either date is empty, the flag is
     * left as it was and the method returns false. For example, 185 days gives true, while 184
     * days and 23 hours truncates to 184 and gives false.
     */
    public final boolean validateDateRange(final String fromDate, final String toDate, final boolean suppressToast) {
        boolean exceeded = false;
        if (!toDate.isEmpty() && !fromDate.isEmpty()) {
            final long diff = (ExpenseUtils.parseDefaultDate(toDate).getTime() - ExpenseUtils.parseDefaultDate(fromDate).getTime());
            timePeriodExceeded = TimeUnit.MILLISECONDS.toDays(diff) > 184;
            if (timePeriodExceeded) {
                exceeded = true;
                if (!suppressToast)
                    ExpenseUtils.showLongToast(hostActivity, getString(R.string.time_period_msg));
            }
        }
        return exceeded;
    }

    /**
     * Shows the total and the currency code separated by a single space.
     */
    public final void showLinesTotal(final String totalIncVAT, final String currency) {
        linesTotal.setText(totalIncVAT + " " + currency);
    }

    /**
     * Click handler of the screen's views; the page and date-clear listeners it creates reach the
     * screen through activity.
     */
    public abstract class SearchHandler implements View.OnClickListener {
        public final SearchActivity activity = SearchActivity.this;
    }
}
