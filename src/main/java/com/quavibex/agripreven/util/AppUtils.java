/*
 * Static checks for Bluetooth LE support and for API level 21 or later, plus a lookup of the
 * foreground activity through reflection on the framework's ActivityThread.
 */
package com.quavibex.agripreven.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public class AppUtils {
    public static boolean supportsBluetoothLE(final Context context) {
        // True only when the device declares the FEATURE_BLUETOOTH_LE system feature.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean isRunningLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    // Obtener la actividad actual
    public static AppCompatActivity getCurrentActivity() {
        try {
            // Reads ActivityThread's private mActivities map and returns the activity of the first
            // record whose paused flag is false; if several records are unpaused, the map's
            // iteration order decides.
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);

            Map<Object, Object> activities = (Map<Object, Object>) activitiesField.get(activityThread);
            if (activities == null) return null;
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    // An activity that is not an AppCompatActivity makes this cast throw
                    // ClassCastException, which none of the catch blocks handle.
                    AppCompatActivity activity = (AppCompatActivity) activityField.get(activityRecord);
                    return activity;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        // Reached when the map is empty, when every record is paused, or when a reflective lookup
        // failed after printing its stack trace.
        return null;
    }
}
