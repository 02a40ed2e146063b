// Stand-in for com.google.firebase:firebase-messaging (FirebaseMessagingService): not usable here,
// the served client needs Google Play services and the push server. There is no dispatcher: a
// message is handed over the way the push server would, by building the service and calling
// onMessageReceived with a RemoteMessage.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base class of the app's messaging service; both callbacks do nothing unless overridden.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
