/*
 * Lists DimItem entries in a bottom sheet, lets the user narrow them with a text query and pick
 * one. allItems holds the full set and filteredItems the shown subset; filteredItems starts null,
 * so the list shows no rows until filter is first called. A tap resolves the item at that
 * position, dismisses the sheet through the listener, then reports the item and its position as a
 * "clicked" event.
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
import app.events.ListItemClickListener;

import app.model.DimItem;

import java.util.ArrayList;
import java.util.List;

public class DimItemAdapter extends RecyclerView.Adapter {

    /**
     * Full source list; filter reads it without changing it.
     */
    public List<DimItem> allItems = new ArrayList<>();
    public List<DimItem> filteredItems;
    /**
     * -1 means no row picked; filter resets to this because positions shift once the shown list
     * changes.
     */
    public int selectedPosition = -1;
    /**
     * Must be a ListItemClickListener by the time a row is tapped, since onClick casts it to that
     * type to reach the sheet manager.
     */
    public DimItemListener listener;

    public DimItemAdapter(Context context) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottomsheet_dim_items_layout, null);
        return new DimItemViewHolder(row);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DimItemViewHolder viewHolder = (DimItemViewHolder)holder;
        if (filteredItems != null && filteredItems.size() > position) {
            DimItem listItem = getItem(position);
            viewHolder.valueView.setText(listItem.name);
        }
    }

    @Override
    public int getItemCount() {
        if (filteredItems == null) return 0;
        return filteredItems.size();
    }

    public DimItem getItem(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1) for a holder no longer in the
        // list, give null.
        if (position < 0) return null;
        if (filteredItems == null || position >= filteredItems.size()) return null;
        return filteredItems.get(position);
    }

    /**
     * Does a case-insensitive substring match on name or id. A blank or all-space query such as "  "
     * keeps all of allItems. A new list is built each time, so allItems is left unchanged.
     */
    public void filter(final CharSequence query) {
        String charText = query.toString();

        List<DimItem> filteredList = new ArrayList<>();

        if (charText.trim().isEmpty()) {
            filteredList.addAll(allItems);
        } else {
            for (DimItem dim : allItems) {
                // Example: the query "eu" matches a name "Euro" or an id "EUR", since both sides
                // are lowercased first.
                if (dim.name.toLowerCase().contains(charText.toLowerCase()) ||
                        dim.id.toLowerCase().contains(charText.toLowerCase())) {
                    filteredList.add(dim);
                }
            }
        }

        filteredItems = filteredList;
        selectedPosition = -1; // Reset selection after filtering
        notifyDataSetChanged();
    }

    public interface DimItemListener {

    }

    public class DimItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView valueView;


        public DimItemViewHolder(View view) {
            super(view);
            valueView = (TextView)view.findViewById(R.id.item_val);
            RelativeLayout rl_dim_item = (RelativeLayout)view.findViewById(R.id.dim_item);
            // The row, its container and its text all share one handler, so a tap anywhere in the
            // row picks it.
            rl_dim_item.setOnClickListener(this);
            valueView.setOnClickListener(this);
            view.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            selectedPosition = getAdapterPosition();
            DimItem item = getItem(selectedPosition);
            // A tap while the list is being refreshed has no row to pick.
            if (item == null) return;
            // close the sheet, then report the picked item
            ListItemClickListener clickListener = (ListItemClickListener) listener;
            // Dismissing before reporting means the sheet is already closed when the event
            // listener runs.
            clickListener.sheetManager.dismissSheet();
            ExpenseSheetManager.EventListener sheetListener = clickListener.sheetListener;
            if (sheetListener != null) {
                sheetListener.onEvent("clicked", item, selectedPosition);
            }
        }
    }
}
