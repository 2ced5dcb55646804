package com.quavibex.agripreven.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavibex.agripreven.services.SensorJobService;
import com.quavibex.agripreven.util.Sesion;

import timber.log.Timber;

/**
 * Vuelve a programar SensorJobService cuando SensorEventService se detiene
 * ("com.quavibex.upa.sensor_restarter"), para que el servicio arranque de nuevo mientras el
 * trabajador esté fichado.
 */
public class SensorBroadcastReceiver extends BroadcastReceiver {

    public static final int JOB_ID = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (new Sesion(context).getFichaje()) {
            Timber.i("Restarting SensorEventService");
            scheduleJob(context);
        }
    }

    public static void scheduleJob(Context context) {
        BluetoothBroadcastReceiver.scheduleJob(context, JOB_ID, SensorJobService.class);
    }
}
