/*
 * Supplies a two-page ViewPager2, where page 0 is a DetailFragment given the expense line and
 * frame model and page 1 is a NoteLoggerFragment given the frame's loggerList. Both argument
 * bundles are built once in the constructor and reused for every page created.
 */
package app.adapters;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.model.InvoiceFrame;
import app.model.ExpenseLine;

public class LinePagerAdapter extends FragmentStateAdapter {

    public final Bundle lineArgs = new Bundle();
    public final Bundle logArgs;

    public LinePagerAdapter(FragmentActivity fragmentActivity, ExpenseLine line, InvoiceFrame docFrameModel) {
        super(fragmentActivity);
        lineArgs.putSerializable("expLine", line);
        lineArgs.putSerializable("docFrameModelData", docFrameModel);
        logArgs = new Bundle();
        // A null or empty loggerList leaves logArgs with no "loggerList" key.
        if (docFrameModel.loggerList != null && docFrameModel.loggerList.size() > 0)
            logArgs.putSerializable("loggerList", docFrameModel.loggerList);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Fragment page;
        if (position == 0)
            page = new DetailFragment();
        else
            page = new NoteLoggerFragment();
        page.setArguments(position == 0 ? lineArgs : logArgs);
        return page;
    }

    @Override
    public int getItemCount() {
        return 2;
    }

}
