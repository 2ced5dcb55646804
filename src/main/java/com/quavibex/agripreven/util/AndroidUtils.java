/*
 * Two static helpers: one copies a Parcelable array into a ParcelUuid array, the other checks
 * whether a given service class is among the running services.
 */
package com.quavibex.agripreven.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.util.Log;

public class AndroidUtils {

    private static final String TAG = "BP.ServiceListener";

    public static ParcelUuid[] toParcelUuids(Parcelable[] uuids) {
        if (uuids == null) return null;
        final ParcelUuid[] copy = new ParcelUuid[uuids.length];
        // Null input returns null; an element that is not a ParcelUuid makes arraycopy throw
        // ArrayStoreException.
        System.arraycopy(uuids, 0, copy, 0, uuids.length);
        return copy;
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. Matching compares fully qualified
        // class names, and the outcome is logged under TAG.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i(TAG, serviceClass.getName() + " is running? " + true);
                return true;
            }
        }
        Log.i(TAG, serviceClass.getName() + " is running? " + false);
        return false;
    }

}
