/*
 * Page-change callback for the invoice detail pager whose three overrides are all empty and which
 * keeps no reference to the activity, so registering it changes no paging behaviour.
 */
package listeners;

import androidx.viewpager2.widget.ViewPager2;

import dk.garnonor.navidocexpense.activities.InvoiceDetailActivity;

public class InvoicePageListener extends ViewPager2.OnPageChangeCallback {
    public InvoicePageListener(InvoiceDetailActivity activity) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }
}
