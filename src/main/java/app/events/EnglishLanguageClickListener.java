package app.events;

import android.app.Activity;
import android.view.View;

import dk.garnonor.navidocexpense.R;

import app.expense.ExpenseUtils;
import app.expense.PreferenceStore;

/**
 * English row of the language sheet: switches the locale, stores the language name under pref_lang,
 * closes the sheet and reports "clicked" with the stored name.
 */
public class EnglishLanguageClickListener implements View.OnClickListener {
    public final ExpenseSheetManager sheetManager;
    public final Activity activity;
    public final ExpenseSheetManager.EventListener listener;

    public EnglishLanguageClickListener(ExpenseSheetManager sheetManager, Activity activity, ExpenseSheetManager.EventListener listener) {
        this.sheetManager = sheetManager;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        ExpenseUtils.setLocale("en", "US");
        String language = activity.getString(R.string.english);
        PreferenceStore.getInstance().saveString("pref_lang", language);
        sheetManager.dismissSheet();
        listener.onEvent("clicked", language);
    }
}
