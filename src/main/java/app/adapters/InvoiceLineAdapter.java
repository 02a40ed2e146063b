/*
 * Backs a RecyclerView list of ExpenseLine rows, keeping the full set in allLines and the rows
 * actually shown in visibleLines. The three filter methods rebuild visibleLines from allLines
 * using the numeric filterType: 1 keeps all lines, 2 keeps isExpense lines, 3 keeps non-expense
 * lines whose status is not 12, and 4 keeps status 12 lines. Each then resets selectedPosition to
 * -1 and redraws the whole list; two of them also sum the kept amounts into totalAmount and report
 * it to the DocumentActions logger as a "Filtered" action. onBindViewHolder turns each line into
 * row text, an icon and a checkbox whose state follows the selectAllChecked and selectAllPending
 * flags. The view holder handles checkbox taps and row taps separately. visibleLines starts null,
 * so no row shows until a filter has run.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.DocumentActions;
import app.expense.AppState;
import app.expense.ExpenseUtils;
import app.model.ExpenseLine;

import dk.garnonor.navidocexpense.R;

import java.util.ArrayList;
import java.util.List;

public class InvoiceLineAdapter extends RecyclerView.Adapter<InvoiceLineAdapter.InvoiceViewHolder> {
    /**
     * Receives the "Filtered" total from the filters and the "selectAllReset" notice from checkbox
     * taps.
     */
    public final DocumentActions logger;
    /**
     * Only row taps are passed on to it; while it is null, onClick ignores both row and checkbox
     * taps.
     */
    public OnLineSelectedListener lineListener;
    /**
     * Rows currently shown; replaced by a new list on every filter call and null until the first
     * one, so getItemCount and getLine treat null as empty.
     */
    public List<ExpenseLine> visibleLines;
    /**
     * Unfiltered source list that every filter reads from; clearLines empties it in place.
     */
    public List<ExpenseLine> allLines = new ArrayList<>();
    /**
     * Adapter position of the last tapped row, reset to -1 whenever the visible list is rebuilt.
     */
    public int selectedPosition = -1;

    public final Context context;

    /**
     * While true, every bound selectable row is shown checked and its line is marked selected; any
     * checkbox tap turns it off.
     */
    public boolean selectAllChecked;
    /**
     * While true and selectAllChecked is false, bound selectable rows are unchecked and
     * deselected; it turns itself off once the last position is bound.
     */
    public boolean selectAllPending;
    /**
     * Switches row icons to the blue drawables and hides the checkbox on selectable rows.
     */
    public boolean highlighted;
    public boolean isFiltered;
    /**
     * Running sum as amount text with a comma decimal separator, built by ExpenseUtils.addAmounts
     * starting from "0,00".
     */
    public String totalAmount = "0,00";


    public InvoiceLineAdapter(Context context, DocumentActions logger) {
        this.context = context;
        this.logger = logger;
    }

    @NonNull
    @Override
    public InvoiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        InvoiceViewHolder holder = null;
        try {
            // Inflated without a parent, so the inflater does not apply layout parameters from a
            // parent to the row's root view.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.invoice_item, null);
            holder = new InvoiceViewHolder(view);
        } catch (Exception ex) {
            ex.printStackTrace();
            ex.getMessage();
        }

        return holder;
    }

    /**
     * Matches type against each line's currency code, ignoring case; "All" or "Alle" keeps every
     * line and leaves totalAmount and the logger untouched. With filterType 1 only the code match
     * counts; otherwise a line must also pass the filterType rule. For example, type "EUR" with
     * filterType 4 keeps only EUR lines with status 12 and adds their amounts to "0,00" one by
     * one.
     */
    public void filterByType(String type, int filterType) {
        ArrayList<ExpenseLine> filteredList = new ArrayList<>();
        if (type.equalsIgnoreCase("All") || type.equalsIgnoreCase("Alle")) {
            filteredList.addAll(allLines);
        } else {
            totalAmount = "0,00";
            if (filterType == 1) {
                for (ExpenseLine line : allLines) {
                    if (line.getCurrencyCode().equalsIgnoreCase(type)) {
                        filteredList.add(line);
                        totalAmount = ExpenseUtils.addAmounts(line.getAmount(), totalAmount);
                    }
                }
            } else {
                for (ExpenseLine line : allLines) {
                    // A blank type skips the currency test in this loop only; in the filterType 1
                    // loop above it is compared like any other code.
                    if (line.getCurrencyCode().equalsIgnoreCase(type) || type.trim().isEmpty()) {
                        if (filterType == 2) {
                            if (!line.isExpense) continue;
                        } else if (filterType == 3) {
                            if (line.isExpense || line.status == 12) continue;
                        } else if (filterType == 4) {
                            if (line.status != 12) continue;
                        } else {
                            // Any filterType other than 2, 3 or 4 drops every line, leaving an
                            // empty list and a total of "0,00".
                            continue;
                        }
                        filteredList.add(line);
                        totalAmount = ExpenseUtils.addAmounts(line.getAmount(), totalAmount);
                    }
                }
            }
            // update top header when filter the lines.
            logger.onAction("Filtered", totalAmount, AppState.getCurrency());
        }
        // Even the "All" path stores a fresh list rather than allLines itself, so clearing
        // visibleLines never empties allLines.
        visibleLines = filteredList;
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Filters in two passes: first by filterType (1 keeps all lines, 2 to 4 use the same rules as
     * applyFilter, any other value keeps none), then by searchText as a case-sensitive substring
     * of each line's amount text, so "12" matches both "112,50" and "12,00". The total is then
     * rebuilt over the kept lines and is reported to the logger on every call, unlike the "All"
     * path of filterByType.
     */
    public void filterByTextAndType(CharSequence text, int filterType) {
        String searchText = text.toString();
        String finalExpenseType ="";
        List<ExpenseLine> expenseLines = new ArrayList<>();
        List<ExpenseLine> expenseLinesByType = new ArrayList<>();
        if (filterType == 1){
            expenseLinesByType.addAll(allLines);
        } else {
            totalAmount = "0,00";
            for (ExpenseLine line : allLines) {
                if (filterType == 2) {
                    if (line.isExpense) {
                        expenseLinesByType.add(line);
                    }
                } else if (filterType == 3) {
                    if (!line.isExpense && line.status != 12) {
                        expenseLinesByType.add(line);
                    }
                } else if (filterType == 4) {
                    if (line.status == 12) {
                        expenseLinesByType.add(line);
                    }
                }
            }
        }
        // Holds the type-filtered list only briefly; the text-filtered list replaces it before the
        // adapter is notified.
        visibleLines = expenseLinesByType;
        if (!searchText.isEmpty()) {
            totalAmount = "0,00";
            for (ExpenseLine line : visibleLines) {
                // The text that is searched is the line's amount string.
                finalExpenseType = line.getAmount();
                if (finalExpenseType.contains(searchText)) {
                    expenseLines.add(line);
                }
            }
        } else {
            // An empty search shows every line of the chosen type.
            expenseLines.addAll(visibleLines);
        }
        visibleLines = expenseLines;
        // Only this sum reaches the logger, so the reported total always covers exactly the lines
        // left visible.
        totalAmount = "0,00";
        for (ExpenseLine line : expenseLines) {
            totalAmount = ExpenseUtils.addAmounts(line.getAmount(), totalAmount);
        }
        // update top header when filter the lines.
        logger.onAction("Filtered", totalAmount, AppState.getCurrency());
        selectedPosition = -1;
        notifyDataSetChanged();
    }
    /**
     * Uses the same type rules as the other filters but with no currency or text test, and it
     * neither changes totalAmount nor notifies the logger, so the header total keeps its last
     * value.
     */
    public void applyFilter(int filterType) {
        ArrayList<ExpenseLine> filteredList = new ArrayList<>();
        if (filterType == 1) {
            filteredList.addAll(allLines);
        } else {
            for (ExpenseLine line : allLines) {
                if (filterType == 2) {  // Expense
                    if (line.isExpense) filteredList.add(line);
                } else if (filterType == 3) {   //Receipts
                    if (!line.isExpense && line.status != 12) filteredList.add(line);
                } else if (filterType == 4) {   //Rejected
                    if (line.status == 12) filteredList.add(line);
                }
            }
        }
        visibleLines = filteredList;
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Binds one visible line: date, currency code (or the undefined string when the code is
     * empty), an icon chosen by status, isExpense, payment code and highlighted, the checkbox, the
     * number text and the amount followed by the app currency.
     */
    @Override
    public void onBindViewHolder(@NonNull InvoiceViewHolder holder, int position) {
        // getLine returns null past the end, so positions beyond the visible list are skipped.
        if (getItemCount() > position) {
            ExpenseLine line = getLine(position);
            holder.dateView.setText(line.date);
            holder.vendorView.setText(!line.getCurrencyCode().isEmpty() ? line.getCurrencyCode() : context.getString(R.string.undefined));
            // Only expense lines whose status is not 12 get a usable checkbox; all other lines are
            // hidden from selection and forced to unselected below.
            if (line.status != 12 && line.isExpense) {
                holder.selectCheck.setVisibility(highlighted ? View.INVISIBLE : View.VISIBLE);
                if (line.isExpense) {
                    // Payment codes "sal" and "cmp" (in any case) get their own icons; any other
                    // code gets the general expense icon, which is green here and pink for lines
                    // in the other branch.
                    if (line.getPaymentCode().equalsIgnoreCase("sal")) {
                        holder.typeIcon.setImageDrawable(highlighted ? context.getDrawable(R.drawable.salary_blue) : context.getDrawable(R.drawable.salary_green));
                    } else if (line.getPaymentCode().equalsIgnoreCase("cmp")) {
                        holder.typeIcon.setImageDrawable(highlighted ? context.getDrawable(R.drawable.credit_card_blue) : context.getDrawable(R.drawable.credit_card_green));
                    } else {
                        holder.typeIcon.setImageDrawable(highlighted ? context.getDrawable(R.drawable.expense_blue) : context.getDrawable(R.drawable.green_exp_icon_svg));
                    }
                }
                // Select-all overrides the line's own flag and writes the checked state back into
                // the line, so the selection still holds after select-all is cleared and the row
                // is bound again.
                if (selectAllChecked) {
                    holder.selectCheck.setChecked(selectAllChecked);
                    line.selected = holder.selectCheck.isChecked();
                } else if (!selectAllPending) {
                    holder.selectCheck.setChecked(line.selected);
                } else {
                    // A pending reset unchecks each row as it is bound and clears that line's
                    // flag.
                    holder.selectCheck.setChecked(false);
                    line.selected = false;
                }
            } else {
                holder.selectCheck.setVisibility(View.INVISIBLE);
                if (line.status == 12) {
                    holder.typeIcon.setImageDrawable(context.getDrawable(R.drawable.reject_icon));
                } else if (line.getPaymentCode().equalsIgnoreCase("sal")) {
                    holder.typeIcon.setImageDrawable(highlighted ? context.getDrawable(R.drawable.salary_blue) : context.getDrawable(R.drawable.salary_pink));
                } else if (line.getPaymentCode().equalsIgnoreCase("cmp")) {
                    holder.typeIcon.setImageDrawable(highlighted ? context.getDrawable(R.drawable.credit_card_blue) : context.getDrawable(R.drawable.credit_card_pink));
                } else {
                    holder.typeIcon.setImageDrawable(highlighted ? context.getDrawable(R.drawable.expense_blue) : context.getDrawable(R.drawable.pink_exp_icon_svg));
                }
                // Lines that cannot be selected are cleared on every bind, so they never stay in a
                // selection.
                line.selected = false;
            }

            // Status 12, 2, 3, 4 and 5 show "#" followed by documentNo; any other status shows
            // lineId instead, so status 1 with lineId 57 shows "#57".
            if (line.status == 12 || line.status == 2 || line.status == 3 || line.status == 4 || line.status == 5) {
                holder.navidocNoView.setText("#" + line.documentNo);
            } else {
                holder.navidocNoView.setText("#" + line.lineId);
            }


            holder.typeView.setText(line.costTypeStr);
            holder.totalView.setText(line.getAmount() + " " + AppState.getCurrency());

            // To reset the selectAllPending value.
            if((position + 1) == getItemCount()){
                selectAllPending = false;
            }

        }
    }

    @Override
    public int getItemCount() {
        return visibleLines == null ? 0 : visibleLines.size();
    }

    /**
     * Empties both lists in place; no notify is sent here.
     */
    public void clearLines() {
        if (visibleLines != null) visibleLines.clear();
        if (allLines != null) allLines.clear();
    }

    /**
     * Returns null past the end of the visible list or before any filter has run.
     */
    public ExpenseLine getLine(int index) {
        if (visibleLines != null && index < visibleLines.size()) {
            return visibleLines.get(index);
        }
        return null;
    }

    /**
     * Receives the adapter position and the line of a tapped row; checkbox taps do not reach it.
     */
    public interface OnLineSelectedListener {
        void onItemSelected(int position, ExpenseLine line);
    }

    public class InvoiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView dateView, vendorView, navidocNoView, totalView, typeView;
        public ImageView typeIcon;
        public CheckBox selectCheck;

        public InvoiceViewHolder(@NonNull View itemView) {
            super(itemView);
            selectCheck = itemView.findViewById(R.id.selectline_check);
            dateView = itemView.findViewById(R.id.invoice_date);
            typeIcon = itemView.findViewById(R.id.invoice_type_icon);
            vendorView = itemView.findViewById(R.id.vendor_name_item);
            navidocNoView = itemView.findViewById(R.id.navidoc_no_item);
            totalView = itemView.findViewById(R.id.total_amount_item);
            typeView = itemView.findViewById(R.id.invoice_type);
            // The subtype view is looked up only to hide it.
            TextView subTypeView = itemView.findViewById(R.id.invoice_subtype);
            subTypeView.setVisibility(View.GONE);

            // The checkbox and the whole row share this holder's onClick, which tells them apart
            // by view id.
            selectCheck.setOnClickListener(this);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // selectedPosition is updated for both kinds of tap. A checkbox tap writes the new
            // checked state into the line and ends any select-all state, so later binds use the
            // per-line flags; unchecking also sends "selectAllReset" to the logger. A row tap
            // passes the position and the line to lineListener instead.
            if (lineListener != null) {
                selectedPosition = getAdapterPosition();
                if (view.getId() == R.id.selectline_check) {
                    selectAllPending = false;
                    selectAllChecked = false;
                    getLine(selectedPosition).selected = selectCheck.isChecked();
                    if (!selectCheck.isChecked())
                        logger.onAction("selectAllReset");
                } else {
                    lineListener.onItemSelected(selectedPosition, getLine(selectedPosition));
                }
            }
        }
    }

}
