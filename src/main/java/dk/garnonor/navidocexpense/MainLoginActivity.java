/*
 * Login screen that checks typed credentials, offers biometric sign-in with stored credentials,
 * and tries an automatic login on resume when credentials are stored and a connection exists.
 * Every login path calls AllowanceSubmitter.login with the shared loginCallback. On success that
 * callback saves the credentials, sets AppState.loggedIn, optionally fetches a Firebase messaging
 * token to register the device, and opens the expense lists for the pending loginType. userId and
 * userPassword must be set before each login call, because the callback saves whatever they hold
 * when the result arrives. loginType comes from the launching or a new intent and is cleared once
 * the lists open.
 */
package dk.garnonor.navidocexpense;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.messaging.FirebaseMessaging;

import api.AllowanceSubmitter;

import app.events.ExpenseDialogs;
import app.events.ForgotPasswordClickListener;
import app.events.LoginDismissHandler;
import app.expense.AppState;
import app.expense.ExpenseUtils;
import app.expense.PreferenceStore;
import app.expense.ProgressDialog;
import app.navigation.ExpenseNavigator;
import app.service.RetrofitHolder;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;

import callbacks.DialogCallback;

import listeners.LocaleActivity;

import lookup.ExpenseLookupListener;

import java.util.concurrent.Executor;

import network.ConnectionChecker;

public class MainLoginActivity extends LocaleActivity implements View.OnClickListener {

    public static final int INITIAL_STATE = 0;

    /**
     * Set from the ShowLogin intent extra; when true, onResume reveals the input fields instead of
     * trying an automatic login.
     */
    public boolean showLoginScreen;
    public LinearLayout inputFields;
    public EditText userName;
    public TextInputEditText password;
    public Button loginButton;

    /**
     * Created on the thread that builds the activity. It posts the delayed reveal of the input
     * fields, and onDestroy removes the pending runnable and then nulls both fields.
     */
    public Handler handler = new Handler();
    /**
     * Set to this in onCreate and used as the context for network checks, toasts and navigation,
     * including from inside callbacks.
     */
    public Activity activity = null;
    public Runnable delayedShowRunnable = null;

    public ImageView biometricButton;
    public BiometricPrompt biometricPrompt;
    public BiometricManager biometricManager;
    public BiometricPrompt.PromptInfo promptInfo;
    /**
     * Set true on BIOMETRIC_SUCCESS and false on the three error codes handled below; any other
     * code leaves the previous value in place.
     */
    public boolean biometricReady;
    /**
     * Credentials of the login in flight, saved to preferences by loginCallback on success.
     * loginType is the list type to open after login, and onResume only navigates when it is
     * non-empty.
     */
    public String userId = "", userPassword = "", loginType = "";
    public TextView forgottenPassText;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_btn) {
            boolean isError = false;
            // The username is checked first, and the password is only checked once the username is
            // non-blank. isError ends true only when both trimmed fields are non-empty, so a user
            // "a" with password " " leaves it false.
            if (TextUtils.isEmpty(userName.getText().toString().trim())) {
                userName.setError(getResources().getString(R.string.please_enter_username));
                isError = false;
            } else {
                userName.setError(null);
                if (TextUtils.isEmpty(password.getText().toString().trim())) {
                    password.setError(getResources().getString(R.string.please_enter_password));
                    isError = false;
                } else {
                    password.setError(null);
                    isError = true;
                }

            }
            if (isError == true) {
                String userNameText = userName.getText().toString(), userPasswordText = password.getText().toString();
                // When offline nothing happens here and the typed text stays as it is. Both values
                // are trimmed before they are stored, so the saved password also loses any
                // surrounding spaces.
                if (ConnectionChecker.getInstance(this.activity).isConnected()) {
                    userId = userNameText.trim();
                    userPassword = userPasswordText.trim();
                    AllowanceSubmitter.login(this.activity, loginCallback, userId, userPassword);
                }
            }

        } else if (v.getId() == R.id.biometric) {
            // Biometric login needs both a stored user id and a stored password; without them the
            // manual form is revealed instead.
            if ( !PreferenceStore.getInstance().getUserId().isEmpty() && !PreferenceStore.getInstance().getUserPassword().isEmpty() ) {
                startBiometricLogin();
            } else {
                inputFields.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.forgotten_Pass_text) {
            // Builds the forgot-password dialog on the shared ExpenseDialogs singleton. Any dialog
            // it already holds is hidden first, and then its activity and dialog fields are
            // replaced.
            ExpenseDialogs dialogs = ExpenseDialogs.getInstance();
            Activity dialogActivity = this.activity;
            ExpenseLookupListener lookupListener = new ExpenseLookupListener(this);
            dialogs.hideDialog();
            dialogs.activity = dialogActivity;
            (dialogs.dialog = new Dialog(dialogs.activity)).requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogs.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialogs.dialog.setContentView(R.layout.forgetpassword_layout);
            dialogs.dialog.setCanceledOnTouchOutside(true);
            dialogs.dialog.setCancelable(true);
            Window window = dialogs.dialog.getWindow();
            // Centers the dialog and dims the screen behind it by half.
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.CENTER;
            attributes.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            attributes.dimAmount = 0.5F;
            window.setAttributes(attributes);
            // This username view goes to ForgotPasswordClickListener together with the dialog
            // holder and a lookup listener bound to this activity.
            TextInputEditText userNameInput = (TextInputEditText) dialogs.dialog.findViewById(R.id.user_name);
            ((Button) dialogs.dialog.findViewById(R.id.forgottenpass_btn)).setOnClickListener(new ForgotPasswordClickListener(dialogs, userNameInput, lookupListener));
            dialogs.dialog.show();
            // The dismiss listener is attached after show and receives the same dialog holder.
            dialogs.dialog.setOnDismissListener(new LoginDismissHandler(dialogs));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_login);
        // ExpenseUtils keeps static references to the current activity and context. They are set
        // here and again in onResume, so they point at this screen whenever it returns to the
        // front.
        this.activity = this;
        ExpenseUtils.currentActivity = this;
        ExpenseUtils.appContext = this;
        biometricManager = BiometricManager.from(this);

        Intent intent = getIntent();
        if (intent != null) {
            // ShowLogin takes precedence: when it is present, the Type extra is not read and
            // loginType stays empty.
            if (getIntent().hasExtra("ShowLogin")) {
                showLoginScreen = getIntent().getBooleanExtra("ShowLogin", false);
            } else if (getIntent().getExtras() != null && getIntent().hasExtra("Type")) {
                loginType = getIntent().getStringExtra("Type");
            }
        }
        inputFields = (LinearLayout) findViewById(R.id.input_fields);
        userName = (EditText) findViewById(R.id.userName);
        password = (TextInputEditText) findViewById(R.id.password);
        loginButton = (Button) findViewById(R.id.login_btn);
        biometricButton = (ImageView) findViewById(R.id.biometric);
        forgottenPassText = (TextView) findViewById(R.id.forgotten_Pass_text);
        loginButton.setOnClickListener(this);
        biometricButton.setOnClickListener(this);
        // The Face ID preference is read for the button only here; it is not read again if
        // canAuthenticateWithBiometric later turns it off.
        if (PreferenceStore.getInstance().isFaceIdEnabled()) {
            biometricButton.setVisibility(View.VISIBLE);
        } else {
            biometricButton.setVisibility(View.GONE);
        }

        forgottenPassText.setOnClickListener(this);

        // The keyboard's done action on the password field runs the same path as tapping the login
        // button. Returning false lets the default editor handling continue.
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginButton.callOnClick();
                }
                return false;
            }
        });


        userName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing liveserver or testserver, in any case, stores a new pref_server value,
                // clears the field and drops RetrofitHolder.retrofit.
                if (userName.getText().toString().equalsIgnoreCase("liveserver")) {
                    PreferenceStore.getInstance().saveString("pref_server", "");
                    // setText fires this watcher again with empty text, which matches neither
                    // keyword, so the watcher does not loop.
                    userName.setText("");
                    ExpenseUtils.showLongToast(activity, "Live Server Api will be used");
                    RetrofitHolder.retrofit = null;
                } else if (userName.getText().toString().equalsIgnoreCase("testserver")) {
                    PreferenceStore.getInstance().saveString("pref_server", "-Test");
                    userName.setText("");
                    ExpenseUtils.showLongToast(activity, "Test Server Api will be used");
                    RetrofitHolder.retrofit = null;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ExpenseUtils.currentActivity = this.activity;
        ExpenseUtils.appContext = this.activity;

        if (!AppState.loggedIn) {
            // When not logged in, ShowLogin forces the manual form. Otherwise an automatic login
            // with the stored credentials is tried if the device is online.
            if (showLoginScreen) {
                inputFields.setVisibility(View.VISIBLE);
            } else {
                if (ConnectionChecker.getInstance(this.activity).isConnected() && !PreferenceStore.getInstance().getUserId().isEmpty() && !PreferenceStore.getInstance().getUserPassword().isEmpty()) {
                    // startBiometricLogin runs this check again; on success both calls only set
                    // biometricReady. On the two hardware error codes the check reveals the form
                    // and returns false, so the branch below still starts a login with the stored
                    // credentials unless the submitter is busy.
                    if (PreferenceStore.getInstance().isFaceIdEnabled() && canAuthenticateWithBiometric()) {
                        startBiometricLogin();
                    } else if (!AllowanceSubmitter.isBusy()) {
                        // Without enrolled biometrics the check above has already started the login.
                        userId = PreferenceStore.getInstance().getUserId();
                        userPassword = PreferenceStore.getInstance().getUserPassword();
                        AllowanceSubmitter.login(this.activity, loginCallback, userId.trim(), userPassword);
                    }
                } else {
                    // When offline or without stored credentials, the form appears after 1500 ms.
                    // The runnable is kept so onDestroy can cancel it.
                    delayedShowRunnable = () -> inputFields.setVisibility(View.VISIBLE);
                    handler.postDelayed(delayedShowRunnable, 1500);
                }
            }
        } else {
            // When already logged in, a pending list type opens the lists and is then cleared, so
            // a later resume does not open them again. With no pending type and the form hidden,
            // the screen closes.
            if (loginType != null && !loginType.isEmpty()) {
                ExpenseNavigator.getInstance().openExpenseLists(activity, loginType);
                loginType = "";
            } else if (inputFields.getVisibility() != View.VISIBLE) {
                finish();
            }
        }
    }

    /**
     * Asks whether weak biometrics can be used and records the answer in biometricReady, with a
     * side effect for each handled result. Both hardware errors show a toast and reveal the form.
     * The not-enrolled case turns off the Face ID preference and, when online with stored
     * credentials, starts a login itself.
     */
    public final boolean canAuthenticateWithBiometric() {
        switch (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                biometricReady = true;
                break;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                biometricReady = false;
                ExpenseUtils.showLongToast(activity, "No biometric features available on this device.");
                inputFields.setVisibility(View.VISIBLE);
                break;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                biometricReady = false;
                inputFields.setVisibility(View.VISIBLE);
                ExpenseUtils.showLongToast(activity, "Biometric features are currently unavailable.");
                break;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                ExpenseUtils.showLongToast(activity, "Biometric credentails are not set on device");
                // pref_face_id is cleared before the fallback login or the form.
                PreferenceStore.getInstance().saveBoolean("pref_face_id", false);
                if (ConnectionChecker.getInstance(activity).isConnected() && !PreferenceStore.getInstance().getUserId().isEmpty() && !PreferenceStore.getInstance().getUserPassword().isEmpty()) {
                    userId = PreferenceStore.getInstance().getUserId();
                    userPassword = PreferenceStore.getInstance().getUserPassword();
                    AllowanceSubmitter.login(activity, loginCallback, userId.trim(), userPassword);
                } else {
                    inputFields.setVisibility(View.VISIBLE);
                }
                biometricReady = false;
                break;
        }

        return biometricReady;
    }

    /**
     * Callbacks run on the main executor. Success uses no data from the authentication result; it
     * only unlocks a login with the stored credentials.
     */
    public final void startBiometricLogin() {
        if (canAuthenticateWithBiometric()) {
            Executor executor = ContextCompat.getMainExecutor(this.activity);

            biometricPrompt
                    = new BiometricPrompt(MainLoginActivity.this, executor, new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errCode, @NonNull CharSequence errString) {
                    // Cancel or the negative button only moves focus to the password field,
                    // leaving manual login open; other errors are shown as a toast with the system
                    // message.
                    if ((errCode == BiometricPrompt.ERROR_USER_CANCELED) || (errCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON)) {
                        password.requestFocus();
                    } else {
                        ExpenseUtils.showLongToast(activity, "Authentication error: " + errString);
                    }
                }

                @Override
                public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                    // The stored credentials are read again here rather than taken from the form.
                    // If the device is offline or either value is empty, the success is ignored
                    // without any message.
                    if (ConnectionChecker.getInstance(activity).isConnected() && !PreferenceStore.getInstance().getUserId().isEmpty() && !PreferenceStore.getInstance().getUserPassword().isEmpty()) {
                        userId = PreferenceStore.getInstance().getUserId();
                        userPassword = PreferenceStore.getInstance().getUserPassword();
                        AllowanceSubmitter.login(activity, loginCallback, userId.trim(), userPassword);
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    // A rejected attempt only shows a toast; the prompt is not cancelled here.
                    ExpenseUtils.showLongToast(activity, "Authentication failed");
                }
            });

            // The form is shown behind the prompt with the stored username filled in, so after a
            // cancel the user only has to type the password.
            inputFields.setVisibility(View.VISIBLE);
            userName.setText(PreferenceStore.getInstance().getUserId());

            if (biometricReady) {
                // promptInfo is built once and then reused. BiometricPrompt requires negative
                // button text when device-credential fallback is not allowed.
                if (promptInfo == null) {
                    String name = getString(R.string.biometric_title) + " " + getString(R.string.app_name);
                    String negButton = getString(R.string.cancel);
                    promptInfo = new BiometricPrompt.PromptInfo.Builder().setTitle(name).setNegativeButtonText(negButton).setConfirmationRequired(false).build();
                }
            } else {
                promptInfo = null;
            }

            biometricPrompt.authenticate(promptInfo);
        }
    }

    /**
     * Shared handler for login and device-registration events, matched by name with case ignored.
     */
    public final DialogCallback loginCallback = new DialogCallback() {
        @Override
        public void onResult(String eventName, Object... params) {
            if (eventName.equalsIgnoreCase("LoginSuccessfull")) {
                // This saves the values held in userId and userPassword at callback time, so they
                // must match the credentials that were sent.
                PreferenceStore.getInstance().saveString("pref_user_id", userId);
                PreferenceStore.getInstance().saveString("pref_user_pass", userPassword);
                AppState.loggedIn = true;
                inputFields.setVisibility(View.GONE);
                // With alerts enabled, navigation waits for the messaging token. A success
                // registers the device through this same callback and does not navigate here,
                // while a failure or a cancel opens the lists directly.
                if (PreferenceStore.getInstance().isAlertsEnabled()) {
                    FirebaseMessaging.getInstance().getToken()
                            .addOnCompleteListener(
                                    task -> {
                                        if (!task.isSuccessful()) {
                                            // The failure and cancel listeners below open the lists.
                                            Log.i("FCMToken", "Fetching FCM registration token failed", task.getException());
                                            return;
                                        }

                                        // Get new FCM registration token
                                        String token = task.getResult();
                                        // The token is stored under Pref_token before registration
                                        // is requested.
                                        PreferenceStore.getInstance().saveString("Pref_token", token);
                                        AllowanceSubmitter.registerDevice(activity, loginCallback, token, false);

                                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            ExpenseNavigator.getInstance().openExpenseLists(activity, loginType);
                            loginType = "";
                        }

                    }).addOnCanceledListener(new OnCanceledListener() {
                        @Override
                        public void onCanceled() {
                            ExpenseNavigator.getInstance().openExpenseLists(activity, loginType);
                            loginType = "";
                        }
                    });
                } else {
                    ExpenseNavigator.getInstance().openExpenseLists(activity, loginType);
                    loginType = "";
                }

            } else if (eventName.equalsIgnoreCase("LoginFailure") || eventName.equalsIgnoreCase("OnFailure")) {
                // params[0] is cast to String and shown as a short toast, so these events must
                // carry their message first. The form reappears for another attempt.
                ExpenseUtils.showShortToast(activity, (String) params[0]);
                inputFields.setVisibility(View.VISIBLE);
                AppState.loggedIn = false;
            } else if (eventName.equalsIgnoreCase("On Data Sent")) {
                // On Data Sent carries an int code in params[0] and an optional message in
                // params[1]. Code 115 opens the lists; any other code shows the message in an
                // alert, or an empty message when none was sent.
                String message = "";
                if (params.length > 1) {
                    message = (String) params[1];
                }

                if ((int) params[0] == 115) {
                    ExpenseNavigator.getInstance().openExpenseLists(activity, loginType);
                    loginType = "";
                } else {
                    ExpenseDialogs.getInstance().showAlertDialog(activity, message, 101, 101, false, null);
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 52 closes this screen; other codes and results are
        // ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 52:
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity without calling the superclass handler.
        finish();
    }


    @Override
    public void onDestroy() {

        // The pending delayed reveal is cancelled before the handler reference is dropped, so it
        // cannot run after destruction.
        if (handler != null) {
            handler.removeCallbacks(delayedShowRunnable);
        }
        handler = null;
        delayedShowRunnable = null;
        ProgressDialog.dismissFor(activity);
        // Resetting the shared flag means the next login screen starts in the not-logged-in branch
        // of onResume.
        AppState.loggedIn = false;
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent only updates loginType when it carries Type. ShowLogin is not read here,
        // and getIntent keeps returning the original intent because setIntent is not called.
        if (intent != null && intent.getStringExtra("Type") != null) {
            loginType = intent.getStringExtra("Type");
        }
    }
}
