package listeners;

import dk.garnonor.navidocexpense.activities.InvoiceDetailActivity;

/**
 * Holds no state, and the activity argument is not stored.
 */
public class InvoiceTabListener implements com.google.android.material.tabs.c_2.b_2 {
    public InvoiceTabListener(InvoiceDetailActivity activity) {
    }
}
