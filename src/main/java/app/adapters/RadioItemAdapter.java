/*
 * Lists CategoryItem entries as radio-button rows in a bottom sheet and reports the one the user
 * taps. defaultSelection names a userName to pre-check. The first bind whose userName matches it,
 * ignoring case, checks that row, stores its position in selectedPosition and clears
 * defaultSelection, so later binds check only the row at selectedPosition. A tap stores the new
 * position, dismisses the sheet through the listener and sends a "clicked" event with the item and
 * position.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import dk.garnonor.navidocexpense.R;

import app.events.ExpenseSheetManager;
import app.events.SheetItemClickListener;

import app.model.CategoryItem;

import java.util.ArrayList;
import java.util.List;

public class RadioItemAdapter extends RecyclerView.Adapter {
    /**
     * Compared case-insensitively, so "Travel" matches "travel"; null means no row is pre-checked.
     */
    public String defaultSelection = null;
    public List<CategoryItem> items = new ArrayList<>();
    public int selectedPosition = -1;
    /**
     * Must be a SheetItemClickListener by the time a row is tapped, since onClick casts it to
     * reach the sheet manager.
     */
    public RadioItemListener listener;

    public RadioItemAdapter(Context context) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottomsheet_item_layout, null);
        return new RadioItemViewHolder(row);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RadioItemViewHolder viewHolder = (RadioItemViewHolder)holder;
        if (items != null && items.size() > position) {
            CategoryItem listItem = getItem(position);
            // The tag lets code holding the radio button reach the item bound to it.
            viewHolder.radioButton.setTag(listItem);

            // Set the radio button as selected if defaultSelection matches listItem
            if (defaultSelection != null && defaultSelection.equalsIgnoreCase(listItem.userName)) {
                viewHolder.titleView.setText(listItem.userName);
                viewHolder.radioButton.setChecked(true);
                // Example: defaultSelection "travel" matching row 3 sets selectedPosition to 3;
                // from then on, the else branch checks row 3 on each rebind while selectedPosition
                // stays 3.
                selectedPosition = position; // Update selectedPosition
                defaultSelection = null; // Reset defaultSelection after setting it once
            }
            else {
                viewHolder.titleView.setText(listItem.userName);
                // A recycled holder may still show another row's check.
                viewHolder.radioButton.setChecked(position == selectedPosition);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;
        return items.size();
    }

    public CategoryItem getItem(int position) {
        if (items == null || position >= items.size()) return null;
        return items.get(position);
    }

    public interface RadioItemListener {

    }

    public class RadioItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleView;
        public AppCompatRadioButton radioButton;
        public RelativeLayout rowLayout;


        public RadioItemViewHolder(View view) {
            super(view);
            titleView = (TextView)view.findViewById(R.id.item_val);
            radioButton = (AppCompatRadioButton)view.findViewById(R.id.item_radio_btn);
            rowLayout = (RelativeLayout)view.findViewById(R.id.rl_client_item);

            // The radio button, row container, title and root share one handler, so any tap in the
            // row selects it.
            radioButton.setOnClickListener(this);
            rowLayout.setOnClickListener(this);
            titleView.setOnClickListener(this);
            view.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            selectedPosition = getAdapterPosition();
            CategoryItem item = getItem(selectedPosition);
            // close the sheet, then report the picked item
            SheetItemClickListener clickListener = (SheetItemClickListener) listener;
            // The sheet closes before the event fires, so the event listener runs with the sheet
            // already dismissed.
            clickListener.sheetManager.dismissSheet();
            ExpenseSheetManager.EventListener sheetListener = clickListener.sheetListener;
            if (sheetListener != null) {
                sheetListener.onEvent("clicked", item, selectedPosition);
            }
        }
    }
}
