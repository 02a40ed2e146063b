/*
 * Tests for the settings and user settings screens, each reached by logging in to the lists screen
 * and tapping its settings button. They cover the language and default currency stored in
 * PreferenceStore, the alert switch that removes or adds the device token on the backend, the
 * support link and logout, and the Face ID switch with and without enrolled biometrics. The lists
 * field keeps the screen the settings were opened from, so resumeLists can bring it back and show
 * what the change did to it.
 */
package dk.garnonor.navidocexpense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

import api.AllowanceSubmitter;
import app.events.ExpenseSheetManager;
import app.expense.AppState;
import app.expense.PreferenceStore;
import dk.garnonor.navidocexpense.activities.ExpenseListsActivity;
import dk.garnonor.navidocexpense.activities.SettingsActivity;
import dk.garnonor.navidocexpense.activities.UserSettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    /**
     * Set by openSettings; resumeLists needs it, so openSettings must run first.
     */
    ExpenseListsActivity lists;

    SettingsActivity openSettings(String user, String password) {
        lists = loginToLists(user, password);
        lists.settingsButton.performClick();
        return startNext(lists, SettingsActivity.class);
    }

    /** Brings the lists screen back to the front, as closing the settings screen would. */
    void resumeLists() {
        // Pausing and then resuming through the instrumentation runs the lists screen's onResume,
        // where it reacts to the changed settings.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(lists);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(lists);
    }

    int tokens(String user) throws Exception {
        // Counts the token entries the backend holds for the user; a login adds one.
        return LoginTest.serverUser(this, user).getAsJsonArray("Tokens").size();
    }

    @Test
    public void choosingALanguageStoresItAndTheListsComeBackInIt() {
        SettingsActivity settings = openSettings("bo", "bo123");
        assertEquals("English", text(settings, R.id.crnt_language));
        settings.languageLayout.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.danish).performClick();
        // Picking Danish closes the sheet and the settings screen and stores the language at once.
        assertFalse(sheet.isShowing());
        assertTrue(settings.isFinishing());
        assertTrue(PreferenceStore.getInstance().isDanish());

        resumeLists();
        // On resume the lists screen finishes itself and starts a new instance, which startNext
        // picks up and which shows Danish labels.
        assertTrue(lists.isFinishing());
        ExpenseListsActivity danish = startNext(lists, ExpenseListsActivity.class);
        assertEquals("Alle", text(danish, R.id.all_total_lbl));
        waitUntil("the lines", () -> !AllowanceSubmitter.isBusy());
        assertEquals("1.150,00 DKK", text(danish, R.id.invoices_total));
    }

    @Test
    public void aDefaultCurrencyPickedFromTheSheetIsStoredWhileTheTotalsKeepTheCompanysCurrency() {
        SettingsActivity settings = openSettings("anna", "anna123");
        assertEquals("DKK", text(settings, R.id.default_currency));
        settings.currencyLayout.performClick();
        RecyclerView rows = ExpenseSheetManager.getInstance().resultList;
        // Idling lets the currency sheet lay out its rows, so a view holder exists at position 1,
        // the EUR row.
        idleFor(100);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("EUR", PreferenceStore.getInstance().getCurrency());
        assertEquals("EUR", text(settings, R.id.default_currency));
        assertTrue(settings.isFinishing());

        resumeLists();
        waitUntil("the lines", () -> !AllowanceSubmitter.isBusy());
        // The total is still shown in DKK, so the default currency is not used for totals.
        assertEquals("561,50 DKK", text(lists, R.id.invoices_total));
    }

    @Test
    public void alertsOffUnregistersTheDeviceAndOnRegistersItAgain() throws Exception {
        SettingsActivity settings = openSettings("anna", "anna123");
        assertEquals(1, tokens("anna"));
        // Each tap toggles alerts and waits for the backend reply; the token count goes from 1 to
        // 0 and back to 1.
        settings.alertsLayout.performClick();
        waitUntil("the reply", () -> !AllowanceSubmitter.isBusy());
        assertFalse(PreferenceStore.getInstance().isAlertsEnabled());
        assertEquals(0, tokens("anna"));
        settings.alertsLayout.performClick();
        waitUntil("the reply", () -> !AllowanceSubmitter.isBusy());
        assertTrue(PreferenceStore.getInstance().isAlertsEnabled());
        assertEquals(1, tokens("anna"));
    }

    @Test
    public void supportOpensItsPageAndLogoutReturnsToTheLoginScreen() throws Exception {
        SettingsActivity settings = openSettings("anna", "anna123");
        settings.supportLayout.performClick();
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse(settings.getString(R.string.support_link)), page.getData());

        settings.logoutLayout.performClick();
        // Logout starts the login screen only after the backend reply, hence the wait.
        waitUntil("the login screen to be asked for", () -> shadowOf(settings).peekNextStartedActivity() != null);
        AppState.loggedIn = false; // the cleared task's first login screen is destroyed, as the system does
        MainLoginActivity login = startNext(settings, MainLoginActivity.class);
        // Logging out removed the device token and cleared the stored password.
        assertEquals(0, tokens("anna"));
        assertEquals("", PreferenceStore.getInstance().getUserPassword());
        assertTrue(shown(login, R.id.input_fields));
    }

    @Test
    public void faceIdIsStoredWhenTheDeviceCanAuthenticateAndTheNextStartOffersIt() throws Exception {
        // The shadow biometric manager reports that the device can authenticate, so the tap on the
        // Face ID row turns the setting on directly.
        LoginTest.biometrics().setCanAuthenticate(true);
        SettingsActivity settings = openSettings("anna", "anna123");
        settings.userSettingsLayout.performClick();
        UserSettingsActivity user = startNext(settings, UserSettingsActivity.class);
        assertEquals("anna", text(user, R.id.user_email));
        user.faceIdRow.performClick();
        assertTrue(PreferenceStore.getInstance().isFaceIdEnabled());

        // With the state reset as on a new start, the login screen shows the biometric button and
        // opens the prompt without sending a login request.
        resetAppState(); // the app's next start
        MainLoginActivity login = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        assertTrue(shown(login, R.id.biometric));
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        assertFalse(AllowanceSubmitter.isBusy());

        // A second tap on the still-open user screen turns Face ID off.
        user.faceIdRow.performClick();
        assertFalse(PreferenceStore.getInstance().isFaceIdEnabled());
    }

    @Test
    public void withNoBiometricsEnrolledFaceIdStartsTheEnrolPath() {
        // With nothing enrolled, the tap does not turn Face ID on; it asks first, and OK starts
        // the enrolment settings screen for a result.
        LoginTest.biometrics().setAuthenticatorType(BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
        SettingsActivity settings = openSettings("anna", "anna123");
        settings.userSettingsLayout.performClick();
        UserSettingsActivity user = startNext(settings, UserSettingsActivity.class);
        user.faceIdRow.performClick();
        assertFalse(PreferenceStore.getInstance().isFaceIdEnabled());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idleFor(0) runs the work the dialog's button posted before the started activity is read.
        idleFor(0);
        Intent enrol = shadowOf(user).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_BIOMETRIC_ENROLL, enrol.getAction());

        LoginTest.biometrics().setAuthenticatorType(0);
        LoginTest.biometrics().setCanAuthenticate(true);
        // Enrolment is made to succeed before the result arrives, and receiving RESULT_OK then
        // turns Face ID on.
        shadowOf(user).receiveResult(enrol, android.app.Activity.RESULT_OK, new Intent());
        assertTrue(PreferenceStore.getInstance().isFaceIdEnabled());
    }
}
