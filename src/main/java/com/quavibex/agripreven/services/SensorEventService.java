/*
 * Listens to the accelerometer and raises a fall alert. Each event goes through SensorListener to
 * getAccelerometer, which computes the acceleration magnitude and, for a low reading, shows the
 * PopUp dialog over the current activity or, when there is none, posts a notification. lastUpdate
 * is shared by all events and holds back further alerts for FALL_TIME after one. On destroy or
 * task removal the service broadcasts the sensor restarter action that SensorJobService registers
 * for.
 */
package com.quavibex.agripreven.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.DialogFragment;

import com.quavibex.agripreven.R;
import com.quavibex.agripreven.ui.activity.DashBoardActivity;
import com.quavibex.agripreven.ui.popup.PopUp;
import com.quavibex.agripreven.util.AppUtils;
import com.quavibex.agripreven.util.DateUtils;
import com.quavibex.agripreven.util.Notification;
import com.quavibex.agripreven.util.ProcessMainClass;

import java.text.DecimalFormat;
import java.util.Date;

import timber.log.Timber;

/**
 * Foreground service that watches the accelerometer and raises an alert when a possible fall is detected.
 */
public class SensorEventService extends Service {

    /**
     * Milliseconds after an alert during which a further low reading raises nothing.
     */
    protected static final int FALL_TIME = 15000;
    private final IBinder binder = new SensorEventBinder();
    private SensorManager sensorManager;
    private SensorListener sensorListener;
    private Sensor sensor;
    /**
     * Epoch milliseconds of the last alert; 0 means none yet.
     */
    private long lastUpdate;


    @Override
    public void onCreate() {
        super.onCreate();
        restartForeground();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started again while running: the listener registered before is replaced, not added to.
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        sensorListener = new SensorListener();
        sensorManager = (SensorManager) getApplicationContext().getSystemService(SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        // Reset to 0, so the first low reading after a start alerts at once, as the current time
        // minus 0 far exceeds FALL_TIME.
        lastUpdate = 0;
        Timber.w("SensorEventService started %s", DateUtils.dateToString(new Date(), ""));

        // A null intent means the system recreated the sticky service; it is then launched again
        // through ProcessMainClass.
        if (intent == null) {
            ProcessMainClass mainProcess = new ProcessMainClass();
            mainProcess.launchService(this, SensorEventService.class);
        }
        // onCreate has already entered the foreground; below O this is repeated on each start.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            restartForeground();
        }
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        Timber.e("SensorEventService destroyed %s", DateUtils.dateToString(new Date(), ""));
        sendBroadcast(new Intent("com.quavibex.upa.sensor_restarter"));
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Timber.i("onTaskRemoved called");
        sendBroadcast(new Intent("com.quavibex.upa.sensor_restarter"));
    }

    private void getAccelerometer(SensorEvent event) {
        float[] values = event.values;
        float x = values[0];
        float y = values[1];
        float z = values[2];

        // Magnitude of the acceleration vector in m/s²; a device at rest reads about 9.8, so only
        // readings far below that reach the range checked below.
        double res = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2) + Math.pow(z, 2));
        DecimalFormat df = new DecimalFormat("0.00");
        // Rounded to two decimals, with a comma separator turned into a dot for locales that use
        // one. With x = y = z = 0.2, sqrt(0.12) = 0.346 reads as 0.35 and alerts; 0.299 reads as
        // 0.30 and does not, since both bounds are exclusive.
        double accelerationReader = Double.parseDouble(df.format(res).replace(",", "."));

        long actualTime = System.currentTimeMillis();

        if (accelerationReader > 0.3 && accelerationReader < 0.5) {
            // A reading within FALL_TIME of the last alert is dropped without moving lastUpdate,
            // so the 15 s run from the alert itself.
            if ((actualTime - lastUpdate) < FALL_TIME) {
                return;
            }
            lastUpdate = actualTime;

            // With an activity on screen the alert is a dialog that back or an outside tap cannot
            // dismiss; otherwise a notification is posted.
            AppCompatActivity activity = AppUtils.getCurrentActivity();
            if (activity != null) {
                DialogFragment pop = new PopUp();
                pop.setCancelable(false);
                pop.show(activity.getSupportFragmentManager(), "PopUp");
            } else {
                sendNotification("¿Estas bien?", "En segundos llamaremos a tu contacto de emergencia.");
            }
        }
    }

    private void sendNotification(String title, String message) {
        Intent intent = new Intent(this, DashBoardActivity.class);
        intent.putExtra("notification_alert_fall", true);
        // Tapping opens DashBoardActivity with notification_alert_fall set; FLAG_ONE_SHOT lets the
        // PendingIntent be used only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        String NOTIFICATION_CHANNEL_ID = getString(R.string.default_notification_channel_id);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(message);
        mBuilder.setAutoCancel(true);
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        // No delay, then 2000 ms of vibration.
        long[] pattern = {0, 2000};
        mBuilder.setVibrate(pattern);
        mBuilder.setSound(soundUri);
        mBuilder.setContentIntent(pendingIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists only updates its name and description, so
            // doing this on each alert keeps one channel.
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Channel human readable title", NotificationManager.IMPORTANCE_HIGH);
            channel.setVibrationPattern(pattern);
            notificationManager.createNotificationChannel(channel);
        }

        // Id 0 for every alert, so a new one replaces any still shown.
        notificationManager.notify(0, mBuilder.build());
    }

    public void restartForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Timber.i("restarting foreground");
            try {
                Notification notification = new Notification();
                startForeground(1337,
                        notification.setNotification(this, getString(R.string.app_name),
                                getString(R.string.services_description), R.mipmap.ic_launcher));
                Timber.i("restarting foreground successful");
            } catch (Exception e) {
                Timber.e("Error in notification %s", e.getMessage());
            }
        }
    }

    public class SensorListener implements SensorEventListener {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Only accelerometer events reach the fall check.
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                getAccelerometer(event);
            }
        }
    }

    public class SensorEventBinder extends Binder {
        /**
         * Gives a bound client this service instance.
         */
        public SensorEventService getService() {
            return SensorEventService.this;
        }
    }
}
