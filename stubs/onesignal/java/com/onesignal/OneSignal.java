package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the OneSignal push SDK (com.onesignal.OneSignal), compiled into the app. The served
 * 3.x SDK needs the pre-AndroidX support library, Firebase, Google Play services and its own
 * servers for a push id. This stand-in only answers the push id that the app sends to its server:
 * one random id per installation, kept in the app's preferences.
 */
public class OneSignal {

    private static final String PREFERENCES = "onesignal_stand_in";
    private static final String PUSH_ID = "push_id";

    public static OSPermissionSubscriptionState getPermissionSubscriptionState() {
        return new OSPermissionSubscriptionState(new OSSubscriptionState(pushId()));
    }

    private static synchronized String pushId() {
        SharedPreferences preferences = application().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String id = preferences.getString(PUSH_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(PUSH_ID, id).apply();
        }
        return id;
    }

    // The real SDK is handed the Context at start-up; the app never does that, so the stand-in asks
    // the framework for the running application.
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
