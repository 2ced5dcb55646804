/*
 * Formats dates as strings, either with one shared pattern or with a pattern given per call, both
 * in the default locale.
 */
package com.quavibex.agripreven.util;

import android.net.ParseException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * El formato sera: "yyyy-MM-dd HH:mm:ss"
     */
    public static String convertString(Calendar calendar) {
        return sdf.format(calendar.getTime());
    }

    /**
     * El formato sera: "yyyy-MM-dd HH:mm:ss"
     */
    public static String convertString(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        // The timestamp is epoch milliseconds read in the default time zone; with the zone set to
        // UTC, 0 gives 1970-01-01 00:00:00.
        calendar.setTimeInMillis(timestamp);
        return convertString(calendar);
    }

    public static String dateToString(Date date, String format) {
        // An invalid pattern makes this constructor throw IllegalArgumentException, and that
        // happens outside the try.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        String fecha = null;
        try {
            fecha = dateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return fecha;
    }
}
