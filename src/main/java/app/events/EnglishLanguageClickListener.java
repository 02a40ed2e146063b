package app.events;

import android.app.Activity;

import dk.garnonor.navidocexpense.R;

/**
 * English row of the language sheet: the Danish row's switch with the English locale and name.
 */
public class EnglishLanguageClickListener extends DanishLanguageClickListener {

    public EnglishLanguageClickListener(ExpenseSheetManager sheetManager, Activity activity, ExpenseSheetManager.EventListener listener) {
        super(sheetManager, activity, listener, "en", "US", R.string.english);
    }
}
