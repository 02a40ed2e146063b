/*
 * Lists Currency entries by name in a bottom sheet, with a text filter and a callback for the
 * tapped entry. allItems is the full set and filteredItems the shown subset. filteredItems stays
 * null, and so no rows show, until filter is first called. A tap stores the position and passes
 * it, with the entry at that position, to the ItemSelectionListener, always with isSelected true.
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

import app.model.Currency;

import java.util.ArrayList;
import java.util.List;

public class SearchableItemAdapter extends RecyclerView.Adapter {

    public List<Currency> allItems = new ArrayList<>();
    /**
     * Every read of this list checks for null first, so an adapter not yet filtered reports zero
     * rows.
     */
    public List<Currency> filteredItems;
    /**
     * -1 means none; filter resets to it since positions change along with the shown list.
     */
    public int selectedPosition = -1;
    /**
     * Must be set before any tap, as onClick calls it directly.
     */
    public ItemSelectionListener listener;

    public SearchableItemAdapter(Context context) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottomsheet_dim_items_layout, null);
        return new SearchableItemViewHolder(row);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchableItemViewHolder viewHolder = (SearchableItemViewHolder)holder;
        if (filteredItems != null && filteredItems.size() > position) {
            Currency listItem = getItem(position);
            viewHolder.valueView.setText(listItem.name);
        }
    }

    @Override
    public int getItemCount() {
        if (filteredItems == null) return 0;
        return filteredItems.size();
    }

    public Currency getItem(int position) {
        // Positions at or past the end of the shown list give null.
        if (filteredItems == null || position >= filteredItems.size()) return null;
        return filteredItems.get(position);
    }

    /**
     * Does a case-insensitive substring match on name, so "Eu" matches "euro" and "EURO" alike. A
     * blank query restores all of allItems. A fresh list is built, so allItems stays unchanged.
     */
    public void filter(final CharSequence query) {
        String charText = query.toString();

        List<Currency> filteredList = new ArrayList<>();

        if (charText.trim().isEmpty()) {
            filteredList.addAll(allItems);
        } else {
            for (Currency dim : allItems) {
                // Only name is matched here, not code.
                if (dim.name.toLowerCase().contains(charText.toLowerCase())) {
                    filteredList.add(dim);
                }
            }
        }

        filteredItems = filteredList;
        selectedPosition = -1; // Reset selection after filtering
        notifyDataSetChanged();
    }

    public interface ItemSelectionListener {
        void onItemSelected(int position, Currency currency, boolean isSelected);
    }

    public class SearchableItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView valueView;

        public SearchableItemViewHolder(View view) {
            super(view);
            valueView = (TextView)view.findViewById(R.id.item_val);
            RelativeLayout rl_dim_item = (RelativeLayout)view.findViewById(R.id.dim_item);
            // All three views route taps here, so the whole row is selectable.
            rl_dim_item.setOnClickListener(this);
            valueView.setOnClickListener(this);
            view.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            selectedPosition = getAdapterPosition();
            // The position passed indexes filteredItems, not allItems; after filtering, position 0
            // is the first match rather than the first currency.
            listener.onItemSelected(selectedPosition, getItem(selectedPosition), true);
        }
    }
}
