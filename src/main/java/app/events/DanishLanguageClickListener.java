package app.events;

import android.app.Activity;
import android.view.View;

import dk.garnonor.navidocexpense.R;

import app.expense.ExpenseUtils;
import app.expense.PreferenceStore;

/**
 * Danish row of the language sheet: switches the locale, stores the language name under pref_lang,
 * closes the sheet and reports "clicked" with the stored name.
 */
public class DanishLanguageClickListener implements View.OnClickListener {
    public final ExpenseSheetManager sheetManager;
    public final Activity activity;
    public final ExpenseSheetManager.EventListener listener;

    private final String languageCode;
    private final String countryCode;
    private final int nameId;

    public DanishLanguageClickListener(ExpenseSheetManager sheetManager, Activity activity, ExpenseSheetManager.EventListener listener) {
        this(sheetManager, activity, listener, "da", "DK", R.string.danish);
    }

    /** The same row for another locale, stored under the string nameId. */
    protected DanishLanguageClickListener(ExpenseSheetManager sheetManager, Activity activity, ExpenseSheetManager.EventListener listener,
            String languageCode, String countryCode, int nameId) {
        this.sheetManager = sheetManager;
        this.activity = activity;
        this.listener = listener;
        this.languageCode = languageCode;
        this.countryCode = countryCode;
        this.nameId = nameId;
    }

    @Override
    public void onClick(View view) {
        ExpenseUtils.setLocale(languageCode, countryCode);
        String language = activity.getString(nameId);
        PreferenceStore.getInstance().saveString("pref_lang", language);
        sheetManager.dismissSheet();
        listener.onEvent("clicked", language);
    }
}
