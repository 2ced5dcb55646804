package com.quavibex.agripreven.broadcasts;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.quavibex.agripreven.services.BluetoothJobService;

import timber.log.Timber;

/**
 * Vuelve a programar BluetoothJobService cuando BluetoothService se detiene
 * ("com.quavibex.upa.bluetooth_restarter"), para que el servicio arranque de nuevo.
 */
public class BluetoothBroadcastReceiver extends BroadcastReceiver {

    private static final int JOB_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.i("Restarting BluetoothService");
        scheduleJob(context);
    }

    public static void scheduleJob(Context context) {
        scheduleJob(context, JOB_ID, BluetoothJobService.class);
    }

    // Programa el job para que se ejecute en cuanto sea posible
    static void scheduleJob(Context context, int jobId, Class<?> jobService) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo jobInfo = new JobInfo.Builder(jobId, new ComponentName(context, jobService))
                .setOverrideDeadline(0)
                .build();
        jobScheduler.schedule(jobInfo);
    }
}
