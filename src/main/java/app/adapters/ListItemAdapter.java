/*
 * Lists DimensionItem values in a bottom sheet and reports which one the user taps. The caller
 * fills items. A tap records the position and item in selectedPosition and selectedItem, closes
 * the owning sheet found through the listener, then sends a "clicked" event with the item and
 * position.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.garnonor.navidocexpense.R;

import app.events.ExpenseSheetManager;

import app.model.DimensionItem;

import java.util.ArrayList;

public class ListItemAdapter extends RecyclerView.Adapter {

    public ArrayList<DimensionItem> items = new ArrayList<>();
    public DimensionItem selectedItem = null;
    public int selectedPosition = -1;
    /**
     * Must be an ExpenseSheetManager.DimensionSheetHandler when a row is tapped, since onClick
     * casts it to reach the owning sheet.
     */
    public ListItemListener listener;

    public ListItemAdapter(Context context) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottomsheet_dim_items_layout, null);
        return new ListItemViewHolder(row);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListItemViewHolder viewHolder = (ListItemViewHolder)holder;
        if (items != null && items.size() > position) {
            DimensionItem listItem = getItem(position);
            viewHolder.valueView.setText(listItem.value);
        }
    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;
        return items.size();
    }

    public DimensionItem getItem(int position) {
        // Only positions at or past the end are mapped to null here.
        if (items == null || position >= items.size()) return null;
        return items.get(position);
    }

    public interface ListItemListener {

    }

    public class ListItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView valueView;


        public ListItemViewHolder(View view) {
            super(view);
            valueView = (TextView)view.findViewById(R.id.item_val);
            RelativeLayout rl_dim_item = (RelativeLayout)view.findViewById(R.id.dim_item);
            // All three views share the holder as click handler, so a tap anywhere in the row
            // counts as a pick.
            rl_dim_item.setOnClickListener(this);
            valueView.setOnClickListener(this);
            view.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            selectedPosition = getAdapterPosition();
            // selectedItem and selectedPosition stay set on the adapter after the sheet closes.
            selectedItem = getItem(selectedPosition);
            // close the owning sheet, then report the picked item
            ExpenseSheetManager.DimensionSheetHandler handler = (ExpenseSheetManager.DimensionSheetHandler) listener;
            handler.getOwner().dismissSheet();
            // The event listener is read from the owner after dismissal; when it is null, the pick
            // is recorded on the adapter but not reported.
            ExpenseSheetManager.EventListener sheetListener = handler.getOwner().sheetListener;
            if (sheetListener != null) {
                sheetListener.onEvent("clicked", selectedItem, selectedPosition);
            }
        }
    }
}
