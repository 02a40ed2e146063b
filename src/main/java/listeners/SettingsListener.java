package listeners;

import dk.garnonor.navidocexpense.activities.SettingsActivity;

import app.events.ExpenseSheetManager;
import app.expense.PreferenceStore;
import app.model.Currency;

/**
 * Listener of the settings sheets. Kind 0 (language) hands every event to the screen. Kind 1
 * (currency) stores the picked currency's code as the default, shows it, and then hands the event
 * to the screen.
 */
public final class SettingsListener implements ExpenseSheetManager.EventListener {
    public final SettingsActivity activity;
    public final int kind;

    public SettingsListener(SettingsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onEvent(String event, Object... args) {
        switch (this.kind) {
            case 0:
                activity.onResult(event, args);
                break;
            default:
                if (event.equalsIgnoreCase("clicked")) {
                    Currency currency = (Currency) args[0];
                    PreferenceStore.getInstance().saveString("pref_curr", currency.code);
                    activity.defaultCurrency.setText(currency.code);
                    activity.onResult(event, args);
                }
        }
    }
}
