/*
 * Tests of the login screen against the local server. They cover empty fields, a wrong password, a
 * login that is not an expense user, switching server by typing a server name, automatic login
 * with stored credentials, the face ID path with and without enrolled biometrics, and the
 * forgotten-password dialog. serverUser reads the server's private users array through reflection
 * to check tokens and reset requests. storeUser writes the credentials into PreferenceStore before
 * the activity is built, so the screen finds them when it starts. biometrics returns Robolectric's
 * shadow of the BiometricManager, so a test sets what the device reports beforehand.
 */
package dk.garnonor.navidocexpense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.hardware.biometrics.BiometricManager;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import api.AllowanceSubmitter;
import app.expense.PreferenceStore;
import app.expense.ProgressDialog;
import dk.garnonor.navidocexpense.activities.ExpenseListsActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    /** The backend stand-in's record of a user (its state is private; a test only reads it). */
    static JsonObject serverUser(AppTestBase test, String loginName) throws Exception {
        Field field = test.server.getClass().getDeclaredField("users");
        field.setAccessible(true);
        for (JsonElement user : (JsonArray) field.get(test.server)) {
            if (user.getAsJsonObject().get("LoginName").getAsString().equals(loginName)) {
                return user.getAsJsonObject();
            }
        }
        // A null return means no user has that LoginName.
        return null;
    }

    static MainLoginActivity startLogin() {
        MainLoginActivity login = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        // The fields appear only after a start delay (hidden right after setup, shown after 1600
        // ms), so the helper idles past it.
        idleFor(1600);
        return login;
    }

    static ShadowBiometricManager biometrics() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
    }

    static void storeUser(String user, String password) {
        PreferenceStore.getInstance().saveString("pref_user_id", user);
        PreferenceStore.getInstance().saveString("pref_user_pass", password);
    }

    @Test
    public void loginFieldsShowAfterTheStartDelayWhenNoUserIsStored() {
        MainLoginActivity login = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        assertFalse(shown(login, R.id.input_fields));
        idleFor(1600);
        assertTrue(shown(login, R.id.input_fields));
        assertTrue(shown(login, R.id.userName));
        assertTrue(shown(login, R.id.password));
    }

    @Test
    public void knownUserLogsInStoresTheCredentialsRegistersThePushTokenAndOpensTheLists() throws Exception {
        ExpenseListsActivity lists = loginToLists("anna", "anna123");
        assertEquals("Anna Holm", text(lists, R.id.user_name));
        assertEquals("anna", PreferenceStore.getInstance().getUserId());
        assertEquals("anna123", PreferenceStore.getInstance().getUserPassword());
        JsonArray tokens = serverUser(this, "anna").getAsJsonArray("Tokens");
        // Exactly one token is registered, and it equals the one stored under Pref_token.
        assertEquals(1, tokens.size());
        assertEquals(PreferenceStore.getInstance().getPreference("Pref_token"),
                tokens.get(0).getAsJsonObject().get("Token").getAsString());
    }

    @Test
    public void emptyFieldsGetTheirErrorAndAWrongPasswordShowsTheMessageAndKeepsTheFields() {
        MainLoginActivity login = startLogin();
        login.loginButton.performClick();
        assertEquals(login.getString(R.string.please_enter_username), login.userName.getError());
        login.userName.setText("anna");
        login.loginButton.performClick();
        // Filling the name clears its error, and the missing password stops the request before it
        // starts: nothing is busy and no progress dialog shows.
        assertNull(login.userName.getError());
        assertEquals(login.getString(R.string.please_enter_password), login.password.getError());
        assertFalse(AllowanceSubmitter.isBusy());
        assertFalse(ProgressDialog.isDialogShowing());

        login.password.setText("wrong");
        login.loginButton.performClick();
        waitUntil("the reply", () -> !AllowanceSubmitter.isBusy());
        assertEquals(login.getString(R.string.login_error_message), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(login, R.id.input_fields));
        assertEquals("anna", login.userName.getText().toString());
        assertEquals("wrong", login.password.getText().toString());
        // A failed login starts no activity and leaves the stored user id empty.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", PreferenceStore.getInstance().getUserId());

        login.userName.setText("carl");
        login.password.setText("carl123");
        login.loginButton.performClick();
        waitUntil("the reply", () -> !AllowanceSubmitter.isBusy());
        // A login the server knows, but that is not an expense user, gets its own message and
        // stays on this screen.
        assertEquals(login.getString(R.string.not_expense_user), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void serverNamesInTheUserNameSwitchTheStoredServerAndClearTheField() {
        MainLoginActivity login = startLogin();
        login.userName.setText("testserver");
        // Typing a server name switches pref_server ("-Test" for testserver, empty for LiveServer)
        // and empties the field, so the name is not left there as a user name.
        assertEquals("-Test", PreferenceStore.getInstance().prefs.getString("pref_server", null));
        assertEquals("", login.userName.getText().toString());
        login.userName.setText("LiveServer");
        assertEquals("", PreferenceStore.getInstance().prefs.getString("pref_server", null));
        assertEquals("", login.userName.getText().toString());
    }

    @Test
    public void aStoredUserLogsInByItselfOnResumeAndWithAlertsOffRegistersNoToken() throws Exception {
        storeUser("anna", "anna123");
        PreferenceStore.getInstance().saveBoolean("pref_alerts", false);
        MainLoginActivity login = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        ExpenseListsActivity lists = awaitNext(login, ExpenseListsActivity.class);
        // An automatic login opens the lists with an empty Type extra.
        assertTrue(lists.getIntent().getStringExtra("Type").isEmpty());
        // With alerts off, no push token reaches the server.
        assertEquals(0, serverUser(this, "anna").getAsJsonArray("Tokens").size());
    }

    @Test
    public void withFaceIdOnButNoBiometricsEnrolledFaceIdIsClearedAndTheStoredUserLogsIn() {
        storeUser("anna", "anna123");
        PreferenceStore.getInstance().saveBoolean("pref_face_id", true);
        // Face ID is on, but the device reports no enrolled biometrics, so no prompt may appear
        // and the setting is cleared.
        biometrics().setAuthenticatorType(BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
        MainLoginActivity login = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        awaitNext(login, ExpenseListsActivity.class);
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
        assertFalse(PreferenceStore.getInstance().isFaceIdEnabled());
        // Waits half a second of real time so that a second login's reply would have arrived; no
        // further started activity shows the lists opened once.
        long later = System.currentTimeMillis() + 500;
        waitUntil("a second login's reply", () -> System.currentTimeMillis() > later);
        assertNull("the lists open once", shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void withFaceIdOnTheBiometricPromptLogsIn() {
        storeUser("anna", "anna123");
        PreferenceStore.getInstance().saveBoolean("pref_face_id", true);
        biometrics().setCanAuthenticate(true);
        MainLoginActivity login = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        idleFor(100);
        // With biometrics available, the biometric view shows, the stored name is filled in, and
        // no request goes out until the prompt succeeds.
        assertTrue(shown(login, R.id.biometric));
        assertFalse(AllowanceSubmitter.isBusy());
        assertEquals("anna", login.userName.getText().toString());
        assertTrue(ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        awaitNext(login, ExpenseListsActivity.class);
    }

    @Test
    public void forgotPasswordChecksTheNameSendsTheRequestAndShowsTheAnswer() throws Exception {
        MainLoginActivity login = startLogin();
        login.forgottenPassText.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText name = dialog.findViewById(R.id.user_name);
        dialog.findViewById(R.id.forgottenpass_btn).performClick();
        assertEquals(login.getString(R.string.please_enter_username), name.getError());
        assertTrue(dialog.isShowing());

        // A name with a trailing space still reaches user bo's record on the server.
        name.setText("bo ");
        dialog.findViewById(R.id.forgottenpass_btn).performClick();
        // The dialog closes as soon as the request is sent, before the answer comes.
        assertFalse(dialog.isShowing());
        waitUntil("the answer", () -> !AllowanceSubmitter.isBusy());
        Dialog answer = ShadowDialog.getLatestDialog();
        assertTrue(answer.isShowing());
        assertEquals("A new password has been sent to the e-mail address of Bo Lund.",
                ((android.widget.TextView) answer.findViewById(R.id.alert_text_msg)).getText().toString());
        assertTrue(serverUser(this, "bo").has("PasswordResetRequested"));

        login.forgottenPassText.performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.user_name)).setText("nobody");
        dialog.findViewById(R.id.forgottenpass_btn).performClick();
        waitUntil("the answer", () -> !AllowanceSubmitter.isBusy());
        // An unknown name ends in a toast, with the login fields still shown.
        assertEquals("Unknown user name: nobody", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(login, R.id.input_fields));
    }
}
