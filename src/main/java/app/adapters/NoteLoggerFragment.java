/*
 * Shows the audit rows for a line's notes page in a vertical RecyclerView backed by an
 * AuditTrackAdapter. The list comes from the fragment's arguments and is set before the adapter is
 * attached.
 */
package app.adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.garnonor.navidocexpense.R;

import app.model.Currency;

import java.util.ArrayList;

/**
 * Notes page of LinePagerAdapter: the audit rows of the "loggerList" argument in an
 * AuditTrackAdapter. A missing list shows no rows.
 */
public class NoteLoggerFragment extends Fragment {

    /**
     * The framework recreates fragments through this constructor, so the list must travel in
     * arguments.
     */
    public NoteLoggerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_note_logger, container, false);
        RecyclerView recycler = view.findViewById(R.id.logger_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        AuditTrackAdapter adapter = new AuditTrackAdapter(getContext());
        // The cast is unchecked; without the argument, items keeps whatever value
        // AuditTrackAdapter starts with.
        if (getArguments() != null && getArguments().getSerializable("loggerList") != null)
            adapter.items = (ArrayList<Currency>) getArguments().getSerializable("loggerList");
        recycler.setAdapter(adapter);
        return view;
    }
}
