/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications when alerts are
 * enabled in PreferenceStore, and registers new messaging tokens under the same condition. Title,
 * body and Type are taken from the data payload, then title, body and channel are overridden by a
 * notification payload if one is present. Each message is posted under a rolling id kept in
 * AppState.cachedCount, together with a group summary under one fixed id, and tapping either opens
 * MainLoginActivity with the Type as an extra.
 */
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

import com.google.firebase.messaging.RemoteMessage;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import api.AllowanceSubmitter;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Reset to the default channel id on every message, then possibly replaced by the payload's
     * channel.
     */
    public String notificationChannelId = null;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // With alerts off, the message is only logged and dropped.
        if (!PreferenceStore.getInstance().isAlertsEnabled()) {
           return;
        }

        notificationChannelId = getString(R.string.default_notification_channel_id);
        String type;
        // Defaults for when the data payload lacks Title or Body; Type is null when data exists
        // without a Type key, and empty when there is no data.
        String messageBody = "", messageTitle = "Title";

        if (remoteMessage.getData().size() > 0) {
            type = (String) remoteMessage.getData().get("Type");
            if (remoteMessage.getData().containsKey("Body")) {
                messageBody = (String) remoteMessage.getData().get("Body");
            }
            if (remoteMessage.getData().containsKey("Title")) {
                messageTitle = (String) remoteMessage.getData().get("Title");
            }
        } else {
            type = "";
        }

        // Notification-payload values replace data values for title and body.
        if (remoteMessage.getNotification() != null) {
            messageBody = remoteMessage.getNotification().getBody();
            messageTitle = remoteMessage.getNotification().getTitle();
            if (remoteMessage.getNotification().getChannelId() != null &&
                !remoteMessage.getNotification().getChannelId().isEmpty()) {
                notificationChannelId = remoteMessage.getNotification().getChannelId();
            }
        }

        // Once the counter exceeds 999 it restarts, so 1000 becomes 0 and then 1; it is shared
        // state in AppState, not local to this service.
        if (AppState.cachedCount > 999) {
            AppState.cachedCount = 0;
        }
        AppState.cachedCount++;

        final Intent intent = new Intent(this, MainLoginActivity.class);
        // CLEAR_TOP closes the activities above an already running MainLoginActivity instead of
        // stacking a new copy on top of them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("Type", type);
        // Each notification gets its own request code, so its tap keeps its own Type.
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, AppState.cachedCount, intent,
            PendingIntent.FLAG_ONE_SHOT);
        final Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(messageBody);
        bigTextStyle.setBigContentTitle(messageTitle);
        // The inbox style carries only a title and is used by the summary below.
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(messageTitle);

        NotificationCompat.Builder remoteNotification = new NotificationCompat.Builder(this, notificationChannelId);
        remoteNotification.setSmallIcon(R.mipmap.ic_launcher);
        remoteNotification.setContentTitle(messageTitle);
        remoteNotification.setStyle(bigTextStyle);
        remoteNotification.setContentText(messageBody);
        remoteNotification.setAutoCancel(true);
        remoteNotification.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        remoteNotification.setSound(defaultSoundUri);
        // The shared group key lets the system bundle these notifications under the summary posted
        // with setGroupSummary.
        remoteNotification.setGroup("Expense_group");
        remoteNotification.setContentIntent(pendingIntent);
        Notification notification = remoteNotification.build();

        // Summary notification for the group
        NotificationCompat.Builder summaryNotif = new NotificationCompat.Builder(this, notificationChannelId);
        summaryNotif.setContentTitle(getString(R.string.app_name));
        summaryNotif.setSmallIcon(R.mipmap.ic_launcher);
        summaryNotif.setAutoCancel(true);
        summaryNotif.setStyle(inboxStyle);
        summaryNotif.setGroupSummary(true);
        summaryNotif.setGroup("Expense_group");
        // The summary reuses the latest message's one-shot intent, so tapping it opens with that
        // message's Type.
        summaryNotif.setContentIntent(pendingIntent);
        Notification summaryNotification = summaryNotif.build();

        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        int sdkInt = Build.VERSION.SDK_INT;
        // Only the default channel id is created here, and creating an existing channel again does
        // not reset it; a channel id taken from the payload is used as it is.
        if (sdkInt >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel =
                new NotificationChannel(getString(R.string.default_notification_channel_id),
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            if (sdkInt >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // The message uses the rolling id, so notifications only replace each other once ids are
        // reused; the summary's fixed id means each new summary replaces the previous one.
        notificationManager.notify(AppState.cachedCount, notification);
        notificationManager.notify(13000, summaryNotification);
    }

    /**
     * Called when a new messaging token is received.
     */
    @Override
    public void onNewToken(String token) {
        // Tokens issued while alerts are off are not registered here.
        if (!PreferenceStore.getInstance().isAlertsEnabled()) {
           return;
        }
        AllowanceSubmitter.registerDevice(this, null, token, false);
    }
}
