/*
 * Runnable that clears the list screen's isExitPending flag when run; whoever schedules it decides
 * when the flag resets.
 */
package listeners;

import dk.garnonor.navidocexpense.activities.ExpenseListsActivity;

public final class ResetFlagRunnable implements Runnable {
    public final ExpenseListsActivity activity;

    public ResetFlagRunnable(ExpenseListsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.isExitPending = false;
    }
}
