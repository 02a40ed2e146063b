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

    public DanishLanguageClickListener(ExpenseSheetManager sheetManager, Activity activity, ExpenseSheetManager.EventListener listener) {
        this.sheetManager = sheetManager;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        ExpenseUtils.setLocale("da", "DK");
        String language = activity.getString(R.string.danish);
        PreferenceStore.getInstance().saveString("pref_lang", language);
        sheetManager.dismissSheet();
        listener.onEvent("clicked", language);
    }
}
