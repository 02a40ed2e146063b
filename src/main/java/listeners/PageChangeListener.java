package listeners;

import androidx.viewpager2.widget.ViewPager2;

import dk.garnonor.navidocexpense.activities.UnlinkedAttachmentsActivity;

/**
 * Page change callback of the unlinked attachments pager, with no behaviour: nothing is overridden
 * and the activity argument is not stored.
 */
public class PageChangeListener extends ViewPager2.OnPageChangeCallback {
    public PageChangeListener(UnlinkedAttachmentsActivity activity) {
    }
}
