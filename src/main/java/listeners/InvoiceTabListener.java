/*
 * Tab configuration strategy for the invoice detail screen; onConfigureTab leaves each tab as
 * created, setting no text or icon, and the activity argument is not kept.
 */
package listeners;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import dk.garnonor.navidocexpense.activities.InvoiceDetailActivity;

public class InvoiceTabListener implements TabLayoutMediator.TabConfigurationStrategy {
    public InvoiceTabListener(InvoiceDetailActivity activity) {
    }

    @Override
    public void onConfigureTab(TabLayout.Tab tab, int position) {
    }
}
