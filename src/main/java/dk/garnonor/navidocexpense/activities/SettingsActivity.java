/*
 * Shows a settings screen built from a DefaultsInfo passed in the launching intent and from values
 * held in PreferenceStore, and reacts to taps on its rows. onCreate keeps the intent model and
 * registers this activity in the shared hostActivity and ExpenseUtils fields. It then calls
 * initViews, which fills the labels and wires the clickable rows to onClick. onClick dispatches on
 * view id: the language and currency rows open bottom sheets, and the alerts row flips a stored
 * flag and hands the Firebase push token to AllowanceSubmitter.registerDevice. The logout row also
 * calls registerDevice, passing logoutListener, which clears the stored credentials and AppState
 * and restarts at the login screen.
 */
package dk.garnonor.navidocexpense.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.messaging.FirebaseMessaging;

import dk.garnonor.navidocexpense.MainLoginActivity;
import dk.garnonor.navidocexpense.R;

import listeners.LocaleActivity;
import listeners.SettingsListener;

import app.events.DanishLanguageClickListener;
import app.events.EnglishLanguageClickListener;
import app.events.ExpenseSheetManager;
import app.events.DialogDismissClickListener;
import app.events.DialogDismissListener;

import app.expense.AppState;
import app.expense.ExpenseUtils;
import app.expense.PreferenceStore;
import app.expense.ProgressDialog;

import app.model.DefaultsInfo;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import callbacks.DialogCallback;

import api.AllowanceSubmitter;

/**
 * Implements DialogCallback so that listeners created with this activity can report back; every
 * result simply runs the back navigation.
 */
public class SettingsActivity extends LocaleActivity implements View.OnClickListener,DialogCallback {

    /**
     * Passed as the second argument of SettingsListener for the language sheet; the currency
     * picker passes 1 instead.
     */
    public static final int NONE = 0;

    public RelativeLayout userSettingsLayout,languageLayout,alertsLayout,supportLayout,logoutLayout,currencyLayout;
    public LinearLayout dimensionsLayout,dimensionsOneLayout,dimensionsTwoLayout;
    /**
     * Taken from the "ExpenseModel" intent extra. initViews and onClick read it without a null
     * check, so callers must supply that extra.
     */
    public DefaultsInfo expenseModel;
    public TextView currentLanguage,appVersion,defaultPayment,defaultCompany,
            defaultCurrency,dimensionHeaderOne,dimensionValueOne,
            dimensionHeaderTwo,dimensionValueTwo;
    public ImageView backButton,alertsButton;


    /**
     * The steps inside are wrapped in one try block. An exception is only printed, so a failure
     * partway through leaves the screen as far as it was built.
     */
    @SuppressLint({"SourceLockedOrientationActivity"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            setContentView(R.layout.activity_options);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            if (getIntent().hasExtra("ExpenseModel")) {
                expenseModel = (DefaultsInfo) getIntent()
                        .getSerializableExtra("ExpenseModel");
            }

            // hostActivity must be set before any tap, because onClick and both callbacks use it
            // as the context for sheets, toasts and the activities they start.
            hostActivity = this;
            ExpenseUtils.currentActivity =  this;
            ExpenseUtils.appContext = this;
            initViews();

        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }

    }

    public final void initViews() {
        // langPref is read first because it drives the language label below and the preselected
        // radio button in the language sheet.
        langPref = PreferenceStore.getInstance().getPreference("pref_lang");
        backButton =  findViewById(R.id.back_button_settings);
        userSettingsLayout = findViewById(R.id.user_settings);
        languageLayout = findViewById(R.id.lang_settings);
        currentLanguage = languageLayout.findViewById(R.id.crnt_language);
        defaultCompany = findViewById(R.id.default_company);
        currencyLayout = findViewById(R.id.default_currency_rl);
        defaultCurrency = findViewById(R.id.default_currency);
        // The payment row is found only to reach its label; it gets no click listener, so tapping
        // it does nothing.
        RelativeLayout defaultPaymentRL = findViewById(R.id.default_payment_rl);
        defaultPayment = findViewById(R.id.default_payment);
        appVersion = findViewById(R.id.app_version);
        dimensionsLayout = findViewById(R.id.dimensions_ll);
        alertsLayout = findViewById(R.id.alerts_rl);
        supportLayout = findViewById(R.id.support_rl);
        alertsButton = alertsLayout.findViewById(R.id.alerts_btn);
        logoutLayout = findViewById(R.id.logout_rl);

        userSettingsLayout.setOnClickListener(this);
        languageLayout.setOnClickListener(this);
        currencyLayout.setOnClickListener(this);
        alertsLayout.setOnClickListener(this);
        supportLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);

        // The version label joins the app name, a fixed version string and the stored
        // "pref_server" value, which is empty if none is stored.
        appVersion.setText(getString(R.string.app_name) + " 5.0.0.0.1.9" + PreferenceStore.getInstance().prefs.getString("pref_server", ""));
        // The switch image follows the stored alert flag, so it matches whatever the last toggle
        // saved.
        alertsButton.setImageDrawable(getDrawable(PreferenceStore.getInstance().isAlertsEnabled()
                ? R.drawable.switch_on_svg : R.drawable.switch_off_svg));

        // This is a substring test, so any stored language value without "Eng" is shown as Danish.
        if (langPref.contains("Eng"))
            currentLanguage.setText(getResources().getString(R.string.english));
        else
            currentLanguage.setText(getResources().getString(R.string.danish));

        defaultCompany.setText(expenseModel.companyName);

        // The dimensions block is shown only if at least one dimension is enabled. Each enabled
        // dimension then shows its header and value, and a disabled one is hidden.
        if(expenseModel.defaultDimensions.dimensionOneEnabled || expenseModel.defaultDimensions.dimensionTwoEnabled) {
            dimensionsLayout.setVisibility(View.VISIBLE);

            dimensionsOneLayout = dimensionsLayout.findViewById(R.id.dimensions_one);
            dimensionsTwoLayout = dimensionsLayout.findViewById(R.id.dimensions_two);

            if(expenseModel.defaultDimensions.dimensionOneEnabled) {
                dimensionsOneLayout.setVisibility(View.VISIBLE);
                dimensionHeaderOne = dimensionsOneLayout.findViewById(R.id.dimensions_header_one);
                dimensionValueOne = dimensionsOneLayout.findViewById(R.id.dimen_strng_one);

                dimensionHeaderOne.setText(expenseModel.defaultDimensions.dimensionOneHeader);
                dimensionValueOne.setText(expenseModel.defaultDimensions.dimensionOneValue);
            }
            else
                dimensionsOneLayout.setVisibility(View.GONE);

            if(expenseModel.defaultDimensions.dimensionTwoEnabled){
                dimensionsTwoLayout.setVisibility(View.VISIBLE);
                dimensionHeaderTwo = dimensionsTwoLayout.findViewById(R.id.dimensions_header_two);
                dimensionValueTwo = dimensionsTwoLayout.findViewById(R.id.dimen_strng_two);

                dimensionHeaderTwo.setText(expenseModel.defaultDimensions.dimensionTwoHeader);
                dimensionValueTwo.setText(expenseModel.defaultDimensions.dimensionTwoValue);
            }
            else
                dimensionsTwoLayout.setVisibility(View.GONE);
        }
        else
            dimensionsLayout.setVisibility(View.GONE);

        // The currency label comes from PreferenceStore rather than from expenseModel, so a choice
        // saved elsewhere is reflected here.
        String localCurrency = PreferenceStore.getInstance().getCurrency();
        defaultCurrency.setText(localCurrency);
        defaultPayment.setText(expenseModel.paymentMethod);
    }

    /**
     * Branches on the tapped view's id. An id not listed here, such as the payment row, is
     * ignored.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.lang_settings) {
            ExpenseSheetManager sheetManager = ExpenseSheetManager.getInstance();
            Activity activity = hostActivity;
            String language = langPref;
            SettingsListener listener = new SettingsListener(this,NONE);
            // Any open sheet is dismissed before a new one is stored in the shared manager, so
            // only one sheet is tracked at a time.
            sheetManager.dismissSheet();
            sheetManager.sheetDialog = new BottomSheetDialog(activity);
            sheetManager.sheetDialog.setContentView(R.layout.bottomsheet_languages);
            sheetManager.sheetDialog.setCancelable(true);
            RadioButton danishButton = (RadioButton) sheetManager.sheetDialog.findViewById(R.id.danish);
            RadioButton englishButton = (RadioButton) sheetManager.sheetDialog.findViewById(R.id.english);
            ImageView closeButton = (ImageView) sheetManager.sheetDialog.findViewById(R.id.close_alert);
            danishButton.setOnClickListener(new DanishLanguageClickListener(sheetManager, activity, listener));
            englishButton.setOnClickListener(new EnglishLanguageClickListener(sheetManager, activity, listener));
            closeButton.setOnClickListener(new DialogDismissClickListener(sheetManager));
            sheetManager.sheetDialog.setOnDismissListener(new DialogDismissListener(sheetManager));
            // Uses the same "Eng" substring rule as the label, so the checked button always agrees
            // with the displayed language.
            if (language.contains("Eng"))
                englishButton.setChecked(true);
            else
                danishButton.setChecked(true);
            sheetManager.sheetDialog.show();
        } else if(v.getId() == R.id.default_currency_rl) {
            // The picker opens only when there is at least one currency; with an empty list the
            // tap does nothing.
            if(expenseModel.currencies.size()>0)
                ExpenseSheetManager.getInstance().showOptions(hostActivity,expenseModel.currencies, new SettingsListener(this,1));
        } else if(v.getId() == R.id.user_settings) {
            Activity activity = hostActivity;
            Intent intent = new Intent(activity, UserSettingsActivity.class);
            // Only the default dimensions are handed to UserSettingsActivity, not the whole model.
            intent.putExtra("SettingsData", expenseModel.defaultDimensions);
            ProgressDialog.dismissFor(activity);
            activity.startActivity(intent);
        } else if(v.getId() == R.id.back_button_settings) {
            // onBackPressed goes through the back dispatcher, and finish then ensures the screen
            // closes even if a dispatcher callback consumes the event.
            onBackPressed();
            finish();
        } else if(v.getId() == R.id.support_rl) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getResources().getString(R.string.support_link))));
        } else if(v.getId() == R.id.alerts_rl) {
            // The stored flag is flipped first and the switch is redrawn from the saved value, so
            // the image shows what was stored.
            PreferenceStore.getInstance().saveBoolean(
                    "pref_alerts",!PreferenceStore.getInstance().isAlertsEnabled());
            alertsButton.setImageDrawable(getDrawable(PreferenceStore.getInstance().isAlertsEnabled()
                    ? R.drawable.switch_on_svg : R.drawable.switch_off_svg));

            // Turning alerts on fetches the Firebase token asynchronously. If the fetch fails, the
            // flag is set back to false so alerts are not left on without a token.
            if(PreferenceStore.getInstance().isAlertsEnabled()) {
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(Task<String> task) {
                                if (!task.isSuccessful()) {
                                    ExpenseUtils.showLongToast(hostActivity, task.getException().toString());
                                    PreferenceStore.getInstance().saveBoolean("pref_alerts",false);
                                    alertsButton.setImageDrawable(getDrawable(R.drawable.switch_off_svg));
                                    return;
                                }

                                // The token is saved under "Pref_token" so that the disable and
                                // logout paths can send the same token later.
                                String token = task.getResult();
                                PreferenceStore.getInstance().saveString(
                                        "Pref_token",token);

                                AllowanceSubmitter.registerDevice(hostActivity,
                                        null,token , false);
                            }

                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        ExpenseUtils.showLongToast(hostActivity, e.getMessage());
                        PreferenceStore.getInstance().saveBoolean("pref_alerts",false);
                    }
                });
            } else {
                // Turning alerts off sends the stored token to registerDevice with the last flag
                // set to true, the same form the logout call uses.
                AllowanceSubmitter.registerDevice(hostActivity,
                        null,PreferenceStore.getInstance().getPreference("Pref_token"), true);
            }
        } else if(v.getId() == R.id.logout_rl) {
            // Logout is not completed here; it finishes in logoutListener once registerDevice
            // reports a result.
            AllowanceSubmitter.registerDevice(hostActivity,
                    logoutListener,PreferenceStore.getInstance().getPreference("Pref_token") , true);
        }

    }

    /**
     * Runs on any result key. A failure only adds a toast with data[0] and does not stop the
     * logout. It then clears the saved user id and password, resets every AppState field shown
     * here, and starts the login screen.
     */
    public final DialogCallback logoutListener = new DialogCallback() {
        @Override
        public void onResult(String key, Object... data) {
            if(key.equalsIgnoreCase("OnFailure")) {
                ExpenseUtils.showShortToast(hostActivity, (String) data[0]);
            }

            Activity activity = hostActivity;
            Context context = ExpenseUtils.appContext;
            PreferenceStore.getInstance().saveString("pref_user_id","");
            PreferenceStore.getInstance().saveString("pref_user_pass","");

            AppState.locked = false;
            AppState.initialized = false;
            AppState.serverUrl = "";
            AppState.locale = null;
            AppState.language = "";
            AppState.userId = "";
            AppState.currentExpense = null;
            AppState.currentIndex = -1;
            AppState.selectedIndex = -1;
            AppState.lastIndex = 0;
            AppState.lines = null;

            Intent intent = new Intent(activity, MainLoginActivity.class);
            // CLEAR_TASK together with NEW_TASK removes the existing task, so back navigation from
            // the login screen cannot return into the logged-in screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("ShowLogin", true);
            ProgressDialog.dismissFor(activity);
            activity.startActivity(intent);
            // The stored token is cleared only after the login screen has been started.
            PreferenceStore.getInstance().saveString("Pref_token","");
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Results delivered through the DialogCallback interface, such as those from SettingsListener
     * instances built with this activity, close the screen by running back navigation.
     */
    @Override
    public void onResult(String key, Object... data) {
        onBackPressed();
    }

    /**
     * Routes through the dispatcher so that any registered back callbacks run before the default
     * handling.
     */
    @Override
    public void onBackPressed() {
        getOnBackPressedDispatcher().onBackPressed();
    }
}
