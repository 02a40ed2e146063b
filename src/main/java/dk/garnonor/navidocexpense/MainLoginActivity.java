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
import androidx.biometric.BiometricFragment;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.biometric.BiometricViewModel;
import androidx.biometric.s_2;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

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

import async.CancelListener;
import async.FailureListener;

import callback.DialogCallback;

import compat.ContextHelper;

import executor.HandlerPostExecutor;

import listeners.LocaleActivity;

import lookup.ExpenseLookupListener;

import java.util.concurrent.Executor;

import network.ConnectionChecker;

import worker.TaskPools;

public class MainLoginActivity extends LocaleActivity implements View.OnClickListener {

    public static final int INITIAL_STATE = 0;

    public boolean showLoginScreen;
    public LinearLayout inputFields;
    public EditText userName;
    public TextInputEditText password;
    public Button loginButton;

    public Handler handler = new Handler();
    public Activity activity = null;
    public Runnable delayedShowRunnable = null;

    public ImageView biometricButton;
    public BiometricPrompt biometricPrompt;
    public BiometricManager biometricManager;
    public BiometricPrompt.PromptInfo promptInfo;
    public boolean biometricReady;
    public String userId = "", userPassword = "", loginType = "";
    public TextView forgottenPassText;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_btn) {
            boolean isError = false;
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
                if (ConnectionChecker.from(this.activity).isConnected()) {
                    userId = userNameText.trim();
                    userPassword = userPasswordText.trim();
                    AllowanceSubmitter.login(this.activity, loginCallback, userId, userPassword);
                }
            }

        } else if (v.getId() == R.id.biometric) {
            if ( !PreferenceStore.getInstance().getUserId().isEmpty() && !PreferenceStore.getInstance().getUserPassword().isEmpty() ) {
                startBiometricLogin();
            } else {
                inputFields.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.forgotten_Pass_text) {
            ExpenseDialogs dialogs = ExpenseDialogs.getInstance();
            Activity dialogActivity = this.activity;
            ExpenseLookupListener lookupListener = new ExpenseLookupListener(this);
            dialogs.dismissDialog();
            dialogs.activity = dialogActivity;
            (dialogs.dialog = new Dialog(dialogs.activity)).requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogs.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialogs.dialog.setContentView(R.layout.forgetpassword_layout);
            dialogs.dialog.setCanceledOnTouchOutside(true);
            dialogs.dialog.setCancelable(true);
            Window window = dialogs.dialog.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.CENTER;
            attributes.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            attributes.dimAmount = 0.5F;
            window.setAttributes(attributes);
            TextInputEditText userNameInput = (TextInputEditText) dialogs.dialog.findViewById(R.id.user_name);
            ((Button) dialogs.dialog.findViewById(R.id.forgottenpass_btn)).setOnClickListener(new ForgotPasswordClickListener(dialogs, userNameInput, lookupListener));
            dialogs.dialog.show();
            dialogs.dialog.setOnDismissListener(new LoginDismissHandler(dialogs));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_login);
        this.activity = this;
        ExpenseUtils.currentActivity = this;
        ExpenseUtils.appContext = this;
        biometricManager = BiometricManager.from(this);

        Intent intent = getIntent();
        if (intent != null) {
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
        if (PreferenceStore.getInstance().isFaceIdEnabled()) {
            biometricButton.setVisibility(View.VISIBLE);
        } else {
            biometricButton.setVisibility(View.GONE);
        }

        forgottenPassText.setOnClickListener(this);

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
                if (userName.getText().toString().equalsIgnoreCase("liveserver")) {
                    PreferenceStore.getInstance().saveString("pref_server", "");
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
            if (showLoginScreen) {
                inputFields.setVisibility(View.VISIBLE);
            } else {
                if (ConnectionChecker.from(this.activity).isConnected() && !PreferenceStore.getInstance().getUserId().isEmpty() && !PreferenceStore.getInstance().getUserPassword().isEmpty()) {
                    if (PreferenceStore.getInstance().isFaceIdEnabled() && canAuthenticateWithBiometric()) {
                        startBiometricLogin();
                    } else {
                        userId = PreferenceStore.getInstance().getUserId();
                        userPassword = PreferenceStore.getInstance().getUserPassword();
                        AllowanceSubmitter.login(this.activity, loginCallback, userId.trim(), userPassword);
                    }
                } else {
                    delayedShowRunnable = () -> inputFields.setVisibility(View.VISIBLE);
                    handler.postDelayed(delayedShowRunnable, 1500);
                }
            }
        } else {
            if (loginType != null && !loginType.isEmpty()) {
                ExpenseNavigator.getInstance().openExpenseLists(activity, loginType);
                loginType = "";
            } else if (inputFields.getVisibility() != View.VISIBLE) {
                finish();
            }
        }
    }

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
                PreferenceStore.getInstance().saveBoolean("pref_face_id", false);
                if (ConnectionChecker.from(activity).isConnected() && !PreferenceStore.getInstance().getUserId().isEmpty() && !PreferenceStore.getInstance().getUserPassword().isEmpty()) {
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

    public final void startBiometricLogin() {
        if (canAuthenticateWithBiometric()) {
            Context context = this.activity;
            // reading the field makes sure the helper class is initialised
            Object lock = ContextHelper.lock;
            int sdkInt = Build.VERSION.SDK_INT;
            Executor executor;
            if (sdkInt >= 28) {
                executor = ContextHelper.Api28.getMainExecutor(context);
            } else {
                Handler mainHandler = new Handler(context.getMainLooper());
                executor = new HandlerPostExecutor(mainHandler);
            }

            biometricPrompt
                    = new BiometricPrompt(MainLoginActivity.this, executor, new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errCode, @NonNull CharSequence errString) {
                    if ((errCode == BiometricPrompt.ERROR_USER_CANCELED) || (errCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON)) {
                        password.requestFocus();
                    } else {
                        ExpenseUtils.showLongToast(activity, "Authentication error: " + errString);
                    }
                }

                @Override
                public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                    if (ConnectionChecker.from(activity).isConnected() && !PreferenceStore.getInstance().getUserId().isEmpty() && !PreferenceStore.getInstance().getUserPassword().isEmpty()) {
                        userId = PreferenceStore.getInstance().getUserId();
                        userPassword = PreferenceStore.getInstance().getUserPassword();
                        AllowanceSubmitter.login(activity, loginCallback, userId.trim(), userPassword);
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    ExpenseUtils.showLongToast(activity, "Authentication failed");
                }
            });

            inputFields.setVisibility(View.VISIBLE);
            userName.setText(PreferenceStore.getInstance().getUserId());

            if (biometricReady) {
                if (promptInfo == null) {
                    String name = getString(R.string.biometric_title) + " " + getString(R.string.app_name);
                    String negButton = getString(R.string.cancel);
                    if (TextUtils.isEmpty(name)) {
                        throw new IllegalArgumentException("Title must be set and non-empty.");
                    } else if (!androidx.biometric.c_2.b(0)) {
                        throw new IllegalArgumentException("Authenticator combination is unsupported on API "
                                + sdkInt + ": "
                                + String.valueOf(0));
                    } else if (TextUtils.isEmpty(negButton)) {
                        throw new IllegalArgumentException("Negative text must be set and non-empty.");
                    }
                    TextUtils.isEmpty(negButton);

                    promptInfo = new BiometricPrompt.PromptInfo(name, null, null, negButton, false, false, 0);
                }
            } else {
                promptInfo = null;
            }

            // show the prompt through the biometric fragment of the client fragment manager
            BiometricPrompt prompt = biometricPrompt;
            BiometricPrompt.PromptInfo info = promptInfo;
            if (info == null) {
                throw new IllegalArgumentException("PromptInfo cannot be null.");
            }
            FragmentManager clientFragmentManager = prompt.a;
            String errorMessage;
            if (clientFragmentManager == null) {
                errorMessage = "Unable to start authentication. Client fragment manager was null.";
            } else {
                if (!clientFragmentManager.S()) {
                    FragmentManager fragmentManager = prompt.a;
                    BiometricFragment fragment = (BiometricFragment) fragmentManager.I("androidx.biometric.BiometricFragment");
                    if (fragment == null) {
                        fragment = new BiometricFragment();
                        androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
                        transaction.g(0, fragment, "androidx.biometric.BiometricFragment", 1);
                        transaction.c();
                        fragmentManager.C(true);
                        fragmentManager.J();
                    }
                    FragmentActivity clientActivity = fragment.f();
                    if (clientActivity == null) {
                        Log.e("BiometricFragment", "Not launching prompt. Client activity was null.");
                        return;
                    }
                    BiometricViewModel viewModel = fragment.V;
                    viewModel.e = info;
                    int authenticators = info.d ? 33023 : 255;
                    viewModel.f = sdkInt < 30 && authenticators == 15 ? s_2.a() : null;
                    String credentialDescription = null;
                    if (fragment.m0()) {
                        credentialDescription = fragment.B(R.string.confirm_device_credential_password);
                    }
                    fragment.V.j = credentialDescription;
                    if (fragment.m0() && new BiometricManager(new BiometricManager.c_2(clientActivity)).canAuthenticate(255) != 0) {
                        fragment.V.m = true;
                        fragment.o0();
                        return;
                    }
                    if (fragment.V.o) {
                        fragment.U.postDelayed(new BiometricFragment.g_2(fragment), 600L);
                        return;
                    }
                    fragment.s0();
                    return;
                }
                errorMessage = "Unable to start authentication. Called after onSaveInstanceState().";
            }
            Log.e("BiometricPromptCompat", errorMessage);
        }
    }

    public final DialogCallback loginCallback = new DialogCallback() {
        @Override
        public void onEvent(String eventName, Object... params) {
            if (eventName.equalsIgnoreCase("LoginSuccessfull")) {
                PreferenceStore.getInstance().saveString("pref_user_id", userId);
                PreferenceStore.getInstance().saveString("pref_user_pass", userPassword);
                AppState.loggedIn = true;
                inputFields.setVisibility(View.GONE);
                if (PreferenceStore.getInstance().isAlertsEnabled()) {
                    FirebaseMessaging.a().b.f().continueWith(TaskPools.ASYNC_POOL)
                            .addOnCompleteListener(
                                    task -> {
                                        if (!task.isSuccessful()) {
                                            Log.i("FCMToken", "Fetching FCM registration token failed", task.getException());
                                            ExpenseNavigator.getInstance().openExpenseLists(activity, loginType);
                                            loginType = "";
                                            return;
                                        }

                                        // Get new FCM registration token
                                        String token = task.getResult();
                                        PreferenceStore.getInstance().saveString("Pref_token", token);
                                        AllowanceSubmitter.registerToken(activity, loginCallback, token, false);

                                    }).addOnFailureListener(new FailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            ExpenseNavigator.getInstance().openExpenseLists(activity, loginType);
                            loginType = "";
                        }

                    }).addOnCanceledListener(new CancelListener() {
                        @Override
                        public void onCanceled() {
                            ExpenseNavigator.getInstance().openExpenseLists(activity, loginType);
                            loginType = "";
                        }
                    });
                } else {
                    loginType = "";
                    ExpenseNavigator.getInstance().openExpenseLists(activity, loginType);
                }

            } else if (eventName.equalsIgnoreCase("LoginFailure") || eventName.equalsIgnoreCase("OnFailure")) {
                ExpenseUtils.showShortToast(activity, (String) params[0]);
                inputFields.setVisibility(View.VISIBLE);
                AppState.loggedIn = false;
            } else if (eventName.equalsIgnoreCase("On Data Sent")) {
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
        finish();
    }


    @Override
    public void onDestroy() {

        if (handler != null) {
            handler.removeCallbacks(delayedShowRunnable);
        }
        handler = null;
        delayedShowRunnable = null;
        ProgressDialog.dismissFor(activity);
        AppState.loggedIn = false;
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getStringExtra("Type") != null) {
            loginType = intent.getStringExtra("Type");
        }
    }
}
