// Stand-in for com.google.firebase:firebase-messaging (RemoteMessage): not usable here, the served
// client needs Google Play services and the push server. It reads the same wire keys the real
// message does from the Bundle it is built with.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * One received push message: sender, data payload and optional notification part.
 */
public class RemoteMessage {

    final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    /** All String extras except the sender, the wire fields and the google./gcm. keys. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (!(value instanceof String) || key.equals("from") || key.equals("message_type")
                    || key.equals("collapse_key") || key.startsWith("google.") || key.startsWith("gcm."))
                continue;
            data.put(key, (String) value);
        }
        return data;
    }

    /** The notification part, or null when the message has none. */
    public Notification getNotification() {
        if (bundle.getString("gcm.n.title") == null && bundle.getString("gcm.n.body") == null
                && bundle.getString("gcm.n.android_channel_id") == null)
            return null;
        return new Notification(bundle);
    }

    /**
     * Title, body and channel of a message's notification part.
     */
    public static class Notification {

        private final String title;
        private final String body;
        private final String channelId;

        Notification(Bundle bundle) {
            title = bundle.getString("gcm.n.title");
            body = bundle.getString("gcm.n.body");
            channelId = bundle.getString("gcm.n.android_channel_id");
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getChannelId() {
            return channelId;
        }
    }
}
