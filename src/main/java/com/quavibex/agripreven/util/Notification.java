/*
 * Builds the ongoing notification that foreground services show, first creating its low-importance
 * channel on Android 8 and later.
 */
package com.quavibex.agripreven.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.quavibex.agripreven.R;

/**
 * Notificación fija de los servicios que trabajan en primer plano.
 */
public class Notification {

    /**
     * Every notification built here shares this single channel, which is named after the app.
     */
    private static final String CHANNEL_ID = "agripreven_servicios";

    public android.app.Notification setNotification(Context context, String title, String text, int icon) {
        // Channels exist only from API 26. Creating an existing channel again updates it instead
        // of failing, so this can run on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
        // The builder takes the channel id on every version; older versions ignore it.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(true)
                .build();
    }
}
