package app.events;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import dk.garnonor.navidocexpense.R;

import app.adapters.ListItemAdapter;
import app.adapters.SearchableItemAdapter;

import app.model.Currency;
import app.model.DimensionItem;

import java.util.ArrayList;

/**
 * Holds the one bottom sheet the app shows at a time: an option list, a dimension value list, or a
 * sheet a screen builds itself into sheetDialog. Opening a sheet first dismisses the earlier one.
 */
public class ExpenseSheetManager {

    public static ExpenseSheetManager instance;

    public BottomSheetDialog sheetDialog;
    public Activity activity;
    public EditText searchEdit;
    public RecyclerView recyclerView;
    /**
     * Adapter of an open dimension sheet; null for any other sheet.
     */
    public ListItemAdapter currentAdapter;
    /**
     * List of the sheet built by showOptions.
     */
    public RecyclerView resultList;
    /**
     * Listener of the open dimension sheet. It is kept after the sheet closes, because the row click
     * reads it after dismissing.
     */
    public EventListener sheetListener;
    /**
     * Value shown in the header the dimension sheet was opened for; null for the ledger account.
     */
    public DimensionItem currentValue;

    public static ExpenseSheetManager getInstance() {
        if (instance == null) {
            instance = new ExpenseSheetManager();
        }
        return instance;
    }

    /**
     * The dismiss listeners call back in here, so the field is cleared before dismiss() and the
     * second call finds nothing to do.
     */
    public void dismissSheet() {
        if (sheetDialog != null) {
            BottomSheetDialog sheet = sheetDialog;
            sheetDialog = null;
            // Its dismiss listener would run later, when the next sheet may be open, and close that one.
            sheet.setOnDismissListener(null);
            sheet.dismiss();
        }
    }

    /**
     * Lists the items by name with a search field. A tap closes the sheet and reports "clicked" with
     * the item and its position.
     */
    public void showOptions(Activity activity, ArrayList<Currency> items, EventListener l) {
        // A dimension reply opens a fresh sheet while these are null, so it is not sent into this
        // list.
        currentAdapter = null;
        recyclerView = null;
        resultList = openSheet(activity);
        SearchableItemAdapter adapter = new SearchableItemAdapter(activity);
        searchEdit.addTextChangedListener(new SearchTextWatcher(this, adapter));
        searchEdit.setOnEditorActionListener(new SheetEditorActionListener(this, adapter));
        adapter.allItems = items;
        adapter.filteredItems = items;
        adapter.listener = new ExpenseItemListener(this, l);
        resultList.setAdapter(adapter);
        sheetDialog.show();
    }

    /**
     * Lists dimension values. Each change of the search text asks l for new values with "On_Search",
     * the current value and the text; the reply comes back through updateDimensionValues.
     */
    public void showDimensionValues(Activity activity, ArrayList<DimensionItem> values, DimensionItem current, EventListener l) {
        recyclerView = openSheet(activity);
        sheetListener = l;
        currentValue = current;
        currentAdapter = new ListItemAdapter(activity);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                sheetListener.onEvent("On_Search", currentValue, s.toString());
            }
        });
        currentAdapter.items = values;
        currentAdapter.listener = new DimensionSheetHandler(this);
        recyclerView.setAdapter(currentAdapter);
        sheetDialog.show();
    }

    /**
     * Replaces any open sheet with a new, expanded bottomsheet_layout sheet whose close button and
     * dismissal go through this manager; returns its list.
     */
    private RecyclerView openSheet(Activity activity) {
        dismissSheet();
        this.activity = activity;
        sheetDialog = new BottomSheetDialog(activity);
        sheetDialog.setContentView(R.layout.bottomsheet_layout);
        sheetDialog.setCancelable(true);
        sheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        sheetDialog.getBehavior().setSkipCollapsed(true);
        sheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        searchEdit = sheetDialog.findViewById(R.id.bottomsheet_search_edit);
        sheetDialog.findViewById(R.id.close_alert).setOnClickListener(new DialogDismissClickListener(this));
        sheetDialog.setOnDismissListener(new DialogDismissListener(this));
        RecyclerView list = sheetDialog.findViewById(R.id.bottom_sheet_recyclerview);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        return list;
    }

    /**
     * Refills the open dimension sheet.
     */
    public void updateDimensionValues(ArrayList<DimensionItem> values, DimensionItem current) {
        currentValue = current;
        currentAdapter.items = values;
        currentAdapter.notifyDataSetChanged();
    }

    /**
     * Receives what a sheet reports: "clicked" with the item and its position, "On_Search" with the
     * current value and the search text.
     */
    public interface EventListener {
        void onEvent(String event, Object... args);
    }

    /**
     * Set as the dimension list's listener; the list reaches the manager through it.
     */
    public static class DimensionSheetHandler implements ListItemAdapter.ListItemListener {
        public final ExpenseSheetManager owner;

        public DimensionSheetHandler(ExpenseSheetManager owner) {
            this.owner = owner;
        }

        public ExpenseSheetManager getOwner() {
            return owner;
        }
    }
}
