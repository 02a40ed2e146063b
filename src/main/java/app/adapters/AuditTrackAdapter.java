/*
 * Shows a list of Currency entries as audit-track rows, with each row's date field taking the
 * entry's code and its text field taking the entry's name. Callers fill the public items list
 * directly. getItemCount reads its size, and onBindViewHolder reads the entry at the bound
 * position.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.garnonor.navidocexpense.R;

import app.model.Currency;

import java.util.ArrayList;

public class AuditTrackAdapter extends RecyclerView.Adapter {

    public AuditTrackAdapter(Context context) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent leaves the row unattached, so RecyclerView adds it itself,
        // but the layout params on the XML root are not applied.
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.audit_track_item, null);
        return new AuditTrackViewHolder(row);
    }


    public ArrayList<Currency> items = new ArrayList<>();


    public class AuditTrackViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;
        public TextView dateView;

        public AuditTrackViewHolder(View view) {
            super(view);
            dateView = (TextView)view.findViewById(R.id.audit_track_date);
            textView = (TextView)view.findViewById(R.id.audit_track_text);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AuditTrackViewHolder viewHolder = (AuditTrackViewHolder)holder;
        // Skips positions past the current size; a null items list counts as zero rows, so nothing
        // is bound.
        if (getItemCount() > position) {
            Currency item = items != null && position < items.size() ? items.get(position) : null;
            viewHolder.dateView.setText(item.code);
            viewHolder.textView.setText(item.name);
        }
    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;
        return items.size();
    }
}
