/*
 * Keeps SensorEventService running. Each job start launches it through ProcessMainClass and, a
 * second later, registers a SensorBroadcastReceiver for the sensor restarter action that the
 * service broadcasts when destroyed or when its task is removed. Static fields keep the receiver,
 * the latest job instance and its parameters across job objects. stopJob ends the watch: it
 * cancels the scheduled job, stops the service and finishes the running job without rescheduling.
 */
package com.quavibex.agripreven.services;

import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.quavibex.agripreven.broadcasts.SensorBroadcastReceiver;
import com.quavibex.agripreven.util.ProcessMainClass;

import timber.log.Timber;

public class SensorJobService extends JobService {

    private static SensorBroadcastReceiver sensorBroadcastReceiver;
    private static SensorJobService instance;
    private static JobParameters jobParameters;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        ProcessMainClass mainProcess = new ProcessMainClass();
        mainProcess.launchService(this, SensorEventService.class);
        registerRestarterReceiver();
        instance = this;
        this.jobParameters = jobParameters;
        return false;
    }

    private void registerRestarterReceiver() {

        // One receiver for every job; an existing registration is dropped first so the delayed
        // step does not add a second, and the error for one not registered is ignored.
        if (sensorBroadcastReceiver == null)
            sensorBroadcastReceiver = new SensorBroadcastReceiver();
        else
            try {
                unregisterReceiver(sensorBroadcastReceiver);
            } catch (Exception ignored) {
            }

        Handler handle = new Handler();
        // After 1000 ms, register with this job's context, falling back to the application
        // context; a second failure is logged.
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.quavibex.upa.sensor_restarter");
                try {
                    registerReceiver(sensorBroadcastReceiver, intentFilter);
                } catch (Exception ignored) {
                    try {
                        getApplicationContext().registerReceiver(sensorBroadcastReceiver, intentFilter);
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                }
            }
        }, 1000);
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Timber.i("Stopping job");
        // Broadcast while the receiver is still registered; it is unregistered 1000 ms later.
        sendBroadcast(new Intent("com.quavibex.upa.sensor_restarter"));
        Handler handler = new Handler();
        handler.postDelayed(() -> unregisterReceiver(sensorBroadcastReceiver), 1000);
        return false;
    }

    /**
     * Cancels the job with SensorBroadcastReceiver.JOB_ID and stops the service even when no job
     * instance is held; unregistering and jobFinished need the instance and parameters saved by
     * onStartJob.
     */
    public static void stopJob(Context context) {
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(SensorBroadcastReceiver.JOB_ID);
        context.stopService(new Intent(context, SensorEventService.class));
        if (instance != null && jobParameters != null) {
            try {
                instance.unregisterReceiver(sensorBroadcastReceiver);
            } catch (Exception ignored) {
            }
            Timber.i("Finishing job");
            // False: the finished job is not rescheduled.
            instance.jobFinished(jobParameters, false);
        }
    }
}
