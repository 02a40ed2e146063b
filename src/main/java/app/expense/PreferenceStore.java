/*
 * Wraps one private SharedPreferences file behind a lazily created singleton. Most keys are stored
 * per user by appending "_" and AppState.userId. The user id, password and server keys are global.
 * AppState.userId must therefore name the right user, set through saveString("pref_user_id", …) or
 * getUserId(), before per-user values are read or written. Writes go through one shared editor and
 * apply, which commits asynchronously.
 */
package app.expense;

import android.content.Context;
import android.content.SharedPreferences;

import dk.garnonor.navidocexpense.NavidocExpense;

public class PreferenceStore {

    public final SharedPreferences prefs;
    public final SharedPreferences.Editor editor;
    public static PreferenceStore instance;

    public PreferenceStore() {
        // Falls back to casting the stored application context when the application instance isn't
        // set yet.
        if(NavidocExpense.instance == null)
            NavidocExpense.instance = (NavidocExpense)NavidocExpense.appContext;
        prefs = NavidocExpense.instance.getSharedPreferences("time_preferences", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public void saveBoolean(String key, boolean value) {
        editor.putBoolean(key + "_" + AppState.userId, value);
        editor.apply();
    }

    public void saveString(String key, String value) {
        // Saving the user id also sets AppState.userId, so later per-user keys carry the new id.
        if(key.equalsIgnoreCase("pref_user_id"))
        {
            AppState.userId = value; editor.putString(key, value);
        }
        else if(key.equalsIgnoreCase("pref_user_pass") || key.equalsIgnoreCase("pref_server"))
            editor.putString(key, value);
        else
            editor.putString(key + "_" + AppState.userId, value);
        editor.apply();
    }

    public static PreferenceStore getInstance() {
        if(instance == null)
            instance = new PreferenceStore();
        return instance;
    }

    public String getCurrency() {
        // Defaults to "DKK" when the user has no saved currency.
        return getInstance().prefs.getString("pref_curr_" + AppState.userId, "DKK");
    }

    public String getLanguage() {
        return getInstance().prefs.getString("pref_lang_" + AppState.userId, "");
    }

    public String getPreference(String key) {
        return key.equalsIgnoreCase("pref_lang") ?
                getInstance().prefs.getString(key + "_" + AppState.userId, "") :
                    getInstance().prefs.getString(key + "_" + AppState.userId, "");
    }

    public String getUserId() {
        // Reading the id also overwrites AppState.userId.
        return AppState.userId = getInstance().prefs.getString("pref_user_id", "");
    }

    public String getUserPassword() {
        return getInstance().prefs.getString("pref_user_pass", "");
    }

    public boolean isAlertsEnabled() {
        // getUserId refreshes AppState.userId as a side effect. Alerts default to on, face ID to
        // off.
        return getInstance().prefs.getBoolean("pref_alerts_" + getUserId(), true);
    }

    public boolean isFaceIdEnabled() {
        return getInstance().prefs.getBoolean("pref_face_id_" +
                getUserId(), false);
    }

    public boolean isDanish() {
        // True unless the stored language contains "Eng", so an unset language counts as Danish.
        return !getInstance().prefs.getString("pref_lang_" +
            AppState.userId, "").contains("Eng");
    }
}
