/*
 * Tests that drive the app's Firebase messaging service directly under Robolectric, building each
 * RemoteMessage from a Bundle and reading the posted notifications through the shadow
 * NotificationManager. One test follows a notification's tap intent through the login screen to
 * the lists screen. The other two check that the "pref_alerts" preference turns display off, and
 * that a new token reaches the backend only while it is on. Each test first stores or logs in a
 * user through the shared helpers of AppTestBase and LoginTest.
 */
package dk.garnonor.navidocexpense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import api.AllowanceSubmitter;
import app.expense.PreferenceStore;
import dk.garnonor.navidocexpense.activities.ExpenseListsActivity;
import dk.garnonor.navidocexpense.services.MyFirebaseMessagingService;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {

    /** Hands a message to the app's messaging service, as the push server would. */
    static void push(String type, String title, String body) {
        Bundle bundle = new Bundle();
        // The gcm.n. keys place title and body in the message's notification part, while "Type"
        // stays a data entry that the tests later find copied into the tap intent.
        bundle.putString("from", "push-server");
        bundle.putString("Type", type);
        bundle.putString("gcm.n.title", title);
        bundle.putString("gcm.n.body", body);
        // setupService creates the service and runs its onCreate, and onMessageReceived is then
        // called directly, so no real delivery is involved.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
    }

    static ShadowNotificationManager notifications() {
        // The manager is looked up on each call, so the shadow reflects every notification posted
        // up to that moment.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void aMessageShowsItsNotificationWhoseTapOpensTheListsOnTheMatchingTab() {
        LoginTest.storeUser("anna", "anna123");
        push("RejExp", "Expense rejected", "Taxi 12 was rejected");
        Context app = RuntimeEnvironment.getApplication();
        // The tests expect each message under its own id, counting from 1 (the second push is read
        // at id 2), with the group summary kept under 13000.
        Notification message = notifications().getNotification(1);
        assertEquals("Expense rejected", message.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Taxi 12 was rejected", message.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.default_notification_channel_id), message.getChannelId());
        assertEquals("Expense_group", message.getGroup());
        Notification summary = notifications().getNotification(13000);
        assertTrue((summary.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        assertEquals(app.getString(R.string.app_name), summary.extras.getString(Notification.EXTRA_TITLE));
        // Only one channel is expected, the default channel the message was posted to.
        assertEquals(1, notifications().getNotificationChannels().size());

        // getSavedIntent returns the intent wrapped by the PendingIntent; a tap opens the login
        // screen, not the lists directly.
        Intent tap = shadowOf(message.contentIntent).getSavedIntent();
        assertEquals(MainLoginActivity.class.getName(), tap.getComponent().getClassName());
        push("AppExp", "Expense approved", "Hotel 4 was approved");
        // The first notification must still carry "RejExp" after the second push, so each
        // notification keeps its own extras rather than sharing one updated intent.
        assertEquals("RejExp", shadowOf(message.contentIntent).getSavedIntent().getStringExtra("Type"));
        assertEquals("AppExp", shadowOf(notifications().getNotification(2).contentIntent).getSavedIntent().getStringExtra("Type"));
        // Starting login with the tap intent and a stored user moves straight on to the lists
        // screen, which must keep the Type extra and choose filter 4 for "RejExp".
        MainLoginActivity login = Robolectric.buildActivity(MainLoginActivity.class, tap).setup().get();
        ExpenseListsActivity lists = awaitNext(login, ExpenseListsActivity.class);
        assertEquals("RejExp", lists.getIntent().getStringExtra("Type"));
        assertEquals(4, lists.filterType);
    }

    @Test
    public void withNotificationsOffNothingIsShownAndNoNewTokenIsSent() {
        LoginTest.storeUser("anna", "anna123");
        // With alerts off, the same push as in the first test must post nothing.
        PreferenceStore.getInstance().saveBoolean("pref_alerts", false);
        push("RejExp", "Expense rejected", "Taxi 12 was rejected");
        assertEquals(0, notifications().size());
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("new-token");
        // isBusy is false right after onNewToken, so no registration request was started.
        assertFalse(AllowanceSubmitter.isBusy());
    }

    @Test
    public void aNewTokenIsRegisteredWhileNotificationsAreOn() throws Exception {
        loginToLists("anna", "anna123");
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("new-token");
        // Login already stored one token, so the new one is expected as the second entry of the
        // user's Tokens array.
        waitUntil("the reply", () -> !AllowanceSubmitter.isBusy());
        assertEquals("new-token", LoginTest.serverUser(this, "anna").getAsJsonArray("Tokens").get(1)
                .getAsJsonObject().get("Token").getAsString());
    }
}
