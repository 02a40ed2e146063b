/*
 * Shows the signed-in user's profile fields and lets the user switch a stored face ID flag on or
 * off. onCreate reads an ExpenseData object from the intent, then initViews fills the text views
 * from it and draws the switch from PreferenceStore. Tapping the row toggles the flag, but turning
 * it on first goes through canUseBiometric, which may offer to open the system enrolment screen.
 * The result of that screen comes back through enrollLauncher, or through onActivityResult for
 * request code 53, and rewrites the flag and the switch image. The "pref_face_id" value in
 * PreferenceStore is the only state the switch reflects.
 */
package dk.garnonor.navidocexpense.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.biometric.BiometricManager;

import dk.garnonor.navidocexpense.R;

import app.model.ExpenseData;

import listeners.LocaleActivity;

import callbacks.DialogCallback;

import app.events.AlertDialogManager;

import app.expense.AppState;

import app.expense.ExpenseUtils;

import app.expense.PreferenceStore;

/**
 * Displays the user's information and the face ID setting.
 */
public class UserSettingsActivity extends LocaleActivity implements View.OnClickListener, DialogCallback {

    public static final int SETTINGS_REQUEST_INDEX = 0;
    public TextView userEmailView, userNameView, employeeNumberView, initialsView, departmentView;
    public RelativeLayout faceIdRow;
    public ImageView faceIdSwitch, backButton;
    public ExpenseData settings;
    /**
     * Holds the BiometricManager that canUseBiometric asks about strong-biometric availability; it
     * is set in onCreate.
     */
    public BiometricManager biometricPrompt;

    /**
     * Opens the system biometric enrolment screen; registered while the screen is built, launched
     * from the enrol dialog.
     */
    public final ActivityResultLauncher<Intent> enrollLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Any other result code leaves the flag and switch unchanged. On OK, true is
                // stored only when data came back, biometrics are now usable (checked silently, so
                // no second enrol dialog) and face ID was off; otherwise false is stored, so an OK
                // result while the flag is on turns it off.
                if (result.getResultCode() == RESULT_OK) {
                    PreferenceStore.getInstance().saveBoolean(
                        "pref_face_id",
                        result.getData() != null &&
                            canUseBiometric(true) &&
                            !PreferenceStore.getInstance()
                                .isFaceIdEnabled());
                    // The image is re-read from the store rather than from the value just
                    // computed, so it always matches what was saved.
                    faceIdSwitch.setImageDrawable(
                        getDrawable(
                            PreferenceStore.getInstance()
                                .isFaceIdEnabled()
                                ? R.drawable.switch_on_svg
                                : R.drawable.switch_off_svg));
                }
            }
        });

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is only printed; the activity stays open with whatever views
        // were filled before the failure.
        try {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            setContentView(R.layout.activity_user_settings);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Retrieve `settingsData` passed with the intent
            if (getIntent().hasExtra("SettingsData")) {
                // initViews reads settings without a null check, so the intent is expected to
                // carry SettingsData; otherwise the exception ends up in the catch below.
                settings = (ExpenseData) getIntent().getSerializableExtra("SettingsData");
            }
            // hostActivity is the context canUseBiometric hands to the dialog and toasts, so it is
            // set before any click can reach that method.
            hostActivity = this;
            biometricPrompt = BiometricManager.from(this);
            initViews();
        } catch (Exception ex) {
            ex.printStackTrace();
            ex.getMessage();
        }
    }

    /**
     * Assigns the resources and sets values in it.
     */
    public final void initViews() {
        backButton = findViewById(R.id.back_user_settings);
        userEmailView = findViewById(R.id.user_email);
        userNameView = findViewById(R.id.user_name);
        employeeNumberView = findViewById(R.id.employ_no);
        initialsView = findViewById(R.id.initilas);
        departmentView = findViewById(R.id.department);
        faceIdRow = findViewById(R.id.face_id_rl);
        // The switch image is looked up inside the row, and the whole row, not the image, receives
        // the click.
        faceIdSwitch = faceIdRow.findViewById(R.id.face_id);

        faceIdRow.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // The e-mail line comes from AppState.userId, not from settings.
        userEmailView.setText(AppState.userId);
        userNameView.setText(settings.userName);
        employeeNumberView.setText(settings.employeeNumber);
        initialsView.setText(settings.initials);
        departmentView.setText(settings.department);
        faceIdSwitch.setImageDrawable(getDrawable(PreferenceStore.getInstance().isFaceIdEnabled()
            ? R.drawable.switch_on_svg : R.drawable.switch_off_svg));
    }

    @Override
    public void onResult(String action, Object... args) {
        // Any dialog result closes the screen, whatever its action.
        onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than OK are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // Same flag update as the enrollLauncher callback, for results that arrive with this
            // request code through the older result path.
            case 53: {
                PreferenceStore.getInstance().saveBoolean("pref_face_id",
                    data != null && canUseBiometric(true) &&
                        !PreferenceStore.getInstance().isFaceIdEnabled());
                faceIdSwitch.setImageDrawable(getDrawable(PreferenceStore.getInstance().isFaceIdEnabled()
                    ? R.drawable.switch_on_svg : R.drawable.switch_off_svg));
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_user_settings) {
            onBackPressed();
            finish();
        } else if (view.getId() == R.id.face_id_rl) {
            // Turning the flag off needs no check; turning it on needs canUseBiometric(false),
            // which may show the enrol dialog and return false, so the flag stays off until the
            // enrolment result arrives.
            if (PreferenceStore.getInstance().isFaceIdEnabled() || canUseBiometric(false)) {
                PreferenceStore.getInstance().saveBoolean("pref_face_id",
                    !PreferenceStore.getInstance().isFaceIdEnabled());
            }
            // Refresh UI
            faceIdSwitch.setImageDrawable(getDrawable(PreferenceStore.getInstance().isFaceIdEnabled()
                ? R.drawable.switch_on_svg : R.drawable.switch_off_svg));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Checks whether biometric authentication can be used; unless silent, asks the user
     * to enroll when no biometrics are set up.
     */
    public final boolean canUseBiometric(boolean silent) {
        // Only status 0 returns true; every other listed status and any unlisted one returns
        // false.
        switch (biometricPrompt.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)) {
            case 0: {
                return true;
            }
            // Only this status respects silent; the two toast cases below show their message even
            // when silent is true.
            case 11: {
                // No biometrics enrolled
                if (!silent) {
                    AlertDialogManager.getInstance().showDialog(hostActivity,
                        getResources().getString(R.string.biometric_missing),
                        getResources().getString(R.string.biometric_set),
                        getResources().getString(R.string.ok),
                        getResources().getString(R.string.cancel),
                        new DialogCallback() {
                            @Override
                            public void onResult(String action, Object... args) {
                                // Cancel or any other action does nothing, so the flag stays off.
                                if (action.equalsIgnoreCase("On_OK")) {
                                    final Intent enrollIntent = new Intent(
                                        Settings.ACTION_BIOMETRIC_ENROLL);
                                    enrollIntent.putExtra(
                                        Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                                        15);
                                    // Launching through enrollLauncher routes the outcome to its
                                    // callback, which saves the flag.
                                    enrollLauncher.launch(enrollIntent);
                                }
                            }
                        });
                }
                return false;
            }
            case 12: {
                ExpenseUtils.showLongToast(hostActivity,
                    "No biometric features available on this device.");
                return false;
            }
            case 1: {
                ExpenseUtils.showLongToast(hostActivity,
                    "Biometric features are currently unavailable.");
                return false;
            }
            default:
                break;
        }
        return false;
    }
}
