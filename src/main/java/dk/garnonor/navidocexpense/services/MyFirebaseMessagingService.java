package dk.garnonor.navidocexpense.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

import dk.garnonor.navidocexpense.MainLoginActivity;
import dk.garnonor.navidocexpense.R;

import app.expense.AppState;
import app.expense.PreferenceStore;

import s4.p_2;

import w.j_2;
import w.k_2;
import w.l_2;
import w.m_2;

import api.AllowanceSubmitter;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public String notificationChannelId = null;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void d(p_2 remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.b.getString("from"));

        // When notifications are turned off, the message is only logged and dropped.
        if (!PreferenceStore.getInstance().isNotificationsEnabled()) {
           return;
        }

        notificationChannelId = getString(R.string.default_notification_channel_id);
        String type;
        // These defaults are used when neither source supplies a body or title.
        String messageBody = "", messageTitle = "Title";

        if (remoteMessage.j().size() > 0) {
            type = (String) remoteMessage.j().get("Type");
            if (remoteMessage.j().containsKey("Body")) {
                messageBody = (String) remoteMessage.j().get("Body");
            }
            if (remoteMessage.j().containsKey("Title")) {
                messageTitle = (String) remoteMessage.j().get("Title");
            }
        } else {
            // Without values from j(), the intent still gets an empty "Type" extra.
            type = "";
        }

        // Values from k() override the ones from j(), and a non-empty c also replaces the channel
        // ID.
        if (remoteMessage.k() != null) {
            messageBody = remoteMessage.k().b;
            messageTitle = remoteMessage.k().a;
            if (remoteMessage.k().c != null &&
                !remoteMessage.k().c.isEmpty()) {
                notificationChannelId = remoteMessage.k().c;
            }
        }

        // Notification IDs cycle through 1 to 1000. When the count is 1000, it resets to 0 and
        // then increments to 1.
        if (AppState.cachedCount > 999) {
            AppState.cachedCount = 0;
        }
        AppState.cachedCount++;

        final Intent intent = new Intent(this, MainLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("Type", type);
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
            PendingIntent.FLAG_ONE_SHOT);
        final Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        j_2 bigTextStyle = new j_2();
        bigTextStyle.d(messageBody);
        bigTextStyle.b = k_2.b(messageTitle);
        m_2 inboxStyle = new l_2();
        inboxStyle.b = k_2.b(messageTitle);

        k_2 remoteNotification = new k_2(this, notificationChannelId);
        remoteNotification.u.icon = R.mipmap.ic_launcher;
        remoteNotification.e(messageTitle);
        remoteNotification.h(bigTextStyle);
        remoteNotification.d(messageBody);
        remoteNotification.c(true);
        remoteNotification.r = 1;
        remoteNotification.g(defaultSoundUri);
        // Each message and the summary share this group key, so they are bundled together.
        remoteNotification.m = "Expense_group";
        remoteNotification.g = pendingIntent;
        Notification notification = remoteNotification.a();

        // Summary notification for the group
        k_2 summaryNotif = new k_2(this, notificationChannelId);
        summaryNotif.e(getString(R.string.app_name));
        summaryNotif.u.icon = R.mipmap.ic_launcher;
        summaryNotif.c(true);
        summaryNotif.h(inboxStyle);
        // Only the summary carries this flag, which marks it as the header of the group.
        summaryNotif.n = true;
        summaryNotif.m = "Expense_group";
        summaryNotif.g = pendingIntent;
        Notification summaryNotification = summaryNotif.a();

        final w.p_2 notificationManager = new w.p_2(this);
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel =
                new NotificationChannel(getString(R.string.default_notification_channel_id),
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            if (sdkInt >= Build.VERSION_CODES.O) {
                notificationManager.b.createNotificationChannel(notificationChannel);
            }
        }

        // Each message gets its own ID, so earlier ones stay visible until the counter wraps.
        notificationManager.a(AppState.cachedCount, notification);
        // The fixed ID 13000 lies outside the 1 to 1000 range, so the summary is replaced each
        // time and never overwrites a message.
        notificationManager.a(13000, summaryNotification);
    }

    /**
     * Called when a new messaging token is received.
     */
    @Override
    public void e(String token) {
        if (!PreferenceStore.getInstance().isNotificationsEnabled()) {
           return;
        }
        // A new token is passed on only when notifications are enabled.
        AllowanceSubmitter.submit(this, null, token, false);
    }
}
