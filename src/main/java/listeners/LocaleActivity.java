/*
 * Base activity that applies the user's language choice before any resources are resolved.
 * attachBaseContext reads the pref_lang preference and picks English (US) when it contains "Eng"
 * and Danish (Denmark) for any other value. The choice is recorded in AppState and as the JVM
 * default locale.
 */
package listeners;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import app.expense.AppState;
import app.expense.PreferenceStore;

import java.util.Locale;

public abstract class LocaleActivity extends FragmentActivity {
    public String langPref = null;
    public Activity hostActivity = null;

    @Override
    public void attachBaseContext(Context context) {
        PreferenceStore prefs = PreferenceStore.getInstance();

        PreferenceStore.getInstance();
        langPref = prefs.getPreference("pref_lang");
        Locale targetLocale;

        if (langPref.contains("Eng")) {
            // English
            targetLocale = new Locale("en", "US");
        } else {
            // Danish
            targetLocale = new Locale("da", "DK");
        }

        AppState.locale = targetLocale;
        Locale.setDefault(targetLocale);
        Locale.setDefault(AppState.locale);
        Configuration updatedConfig;

        // Above API 24 a new configuration context replaces the incoming one; API 24 and below
        // change the existing resources configuration in place, with any exception printed and
        // swallowed so attachment still proceeds.
        if (Build.VERSION.SDK_INT > 24) {
            updatedConfig = context.getResources().getConfiguration();
            updatedConfig.setLocale(AppState.locale);
            context = context.createConfigurationContext(updatedConfig);
        } else {
            Locale locale = AppState.locale;
            try {
                Resources appResources = context.getResources();
                updatedConfig = appResources.getConfiguration();
                updatedConfig.locale = locale;
                appResources.updateConfiguration(updatedConfig, appResources.getDisplayMetrics());
            } catch (Exception warning) {
                warning.printStackTrace();
                warning.getMessage();
            }
        }

        // super receives the possibly replaced context, so the locale must be set before this
        // call.
        super.attachBaseContext(context);
    }
}
