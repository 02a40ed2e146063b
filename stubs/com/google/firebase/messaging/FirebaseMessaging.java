// Stand-in for com.google.firebase:firebase-messaging (FirebaseMessaging): not usable here, the
// served client needs Google Play services and the push server. Only what the app calls is kept:
// getInstance() and getToken(), which returns a real play-services-tasks Task.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

/**
 * Hands out the install's messaging token. The token is made once per install (random) and kept
 * in the app's private preferences, so every call gives the same one until the app's data is
 * cleared.
 */
public class FirebaseMessaging {

    static final String PREFS_NAME = "com.google.firebase.messaging";
    static final String KEY_TOKEN = "stand_in_token";

    private static FirebaseMessaging instance;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null)
            instance = new FirebaseMessaging();
        return instance;
    }

    public Task<String> getToken() {
        try {
            SharedPreferences prefs = applicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                byte[] id = new byte[16];
                byte[] secret = new byte[96];
                SecureRandom random = new SecureRandom();
                random.nextBytes(id);
                random.nextBytes(secret);
                int flags = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
                token = Base64.encodeToString(id, flags) + ":" + Base64.encodeToString(secret, flags);
                prefs.edit().putString(KEY_TOKEN, token).commit();
            }
            return Tasks.forResult(token);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /**
     * The real library gets the application from its own content provider; the stand-in asks the
     * framework for the running application instead.
     */
    private static Context applicationContext() throws Exception {
        Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        if (app == null)
            throw new IllegalStateException("No running application");
        return (Context) app;
    }
}
