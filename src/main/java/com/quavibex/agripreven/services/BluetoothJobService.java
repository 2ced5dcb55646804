/*
 * Keeps BluetoothService running. Each job start launches the service through ProcessMainClass
 * and, a second later, registers a BluetoothBroadcastReceiver for the restarter action that
 * BluetoothService broadcasts when it is destroyed or its task is removed. The receiver, the
 * latest job instance and its parameters are static, so they outlive one job object and let the
 * static stopJob finish the running job.
 */
package com.quavibex.agripreven.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.quavibex.agripreven.broadcasts.BluetoothBroadcastReceiver;
import com.quavibex.agripreven.util.ProcessMainClass;

import timber.log.Timber;

public class BluetoothJobService extends JobService {

    private static String TAG = BluetoothJobService.class.getSimpleName();
    private static BluetoothBroadcastReceiver bluetoothBroadcastReceiver;
    private static BluetoothJobService instance;
    private static JobParameters jobParameters;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        ProcessMainClass mainProcess = new ProcessMainClass();
        mainProcess.launchService(this, BluetoothService.class);
        registerRestarterReceiver();
        instance = this;
        // The parameter is written to the static field through this, so stopJob sees the latest
        // job's parameters.
        this.jobParameters = jobParameters;
        return false;
    }

    private void registerRestarterReceiver() {

        // One receiver object serves every job; an existing one is unregistered first so the
        // delayed step does not register it twice, and the error for one not registered is
        // ignored.
        if (bluetoothBroadcastReceiver == null)
            bluetoothBroadcastReceiver = new BluetoothBroadcastReceiver();
        else
            try {
                unregisterReceiver(bluetoothBroadcastReceiver);
            } catch (Exception ignored) {
            }

        Handler handle = new Handler();
        // Registration runs 1000 ms later on this thread's handler; if registering with the job
        // fails, the application context is tried, and a second failure is ignored.
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.quavibex.upa.bluetooth_restarter");
                try {
                    registerReceiver(bluetoothBroadcastReceiver, intentFilter);
                } catch (Exception ignored) {
                    try {
                        getApplicationContext().registerReceiver(bluetoothBroadcastReceiver, intentFilter);
                    } catch (Exception ignored2) {
                    }
                }
            }
        }, 1000);
    }


    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Timber.i("Stopping job");
        // The broadcast goes out while the receiver is still registered; it is unregistered only
        // 1000 ms later.
        sendBroadcast(new Intent("com.quavibex.upa.bluetooth_restarter"));
        Handler handler = new Handler();
        handler.postDelayed(() -> unregisterReceiver(bluetoothBroadcastReceiver), 1000);
        return false;
    }

    public static void stopJob(Context context) {
        if (instance != null && jobParameters != null) {
            try {
                instance.unregisterReceiver(bluetoothBroadcastReceiver);
            } catch (Exception ignored) {
            }
            Timber.i("Finishing job");
            // True asks the scheduler to run the job again.
            instance.jobFinished(jobParameters, true);
        }
    }
}
