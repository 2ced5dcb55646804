package com.quavibex.agripreven.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import timber.log.Timber;

/**
 * Arranca los servicios de la aplicación; desde Android 8 lo hace en primer plano, como exige el
 * sistema a los servicios que siguen en marcha sin pantalla.
 */
public class ProcessMainClass {

    public void launchService(Context context, Class<?> serviceClass) {
        Intent intent = new Intent(context, serviceClass);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
        Timber.i("Service %s launched", serviceClass.getSimpleName());
    }
}
