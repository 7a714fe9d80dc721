/*
 * Static helpers that convert between date strings, Date objects and epoch timestamps, using
 * SimpleDateFormat patterns in the default time zone. Parsing failures never throw; they fall back
 * to the current time or an empty string.
 */
package com.seltevo.portal.utils;

import android.text.TextUtils;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    public static final String FULL_TIME_FORMAT = "HH:mm:ss";
    public static final String TIME_FORMAT = "HH:mm";
    public static final String DATE_FORMAT = "dd/MM/yyyy";
    public static final String DATE_DAY_MONTH = "dd/MM";
    public static final String DATE = "yyyy/MM/dd";
    public static final String DATE_TIME_FORMAT = "dd/MM/yyyy HH:mm";

    /**
     * Empty or unparseable input returns the current time, so callers cannot tell a failure from
     * now. A new SimpleDateFormat is built on each call because instances are not thread-safe.
     */
    public static Date formatStringToDate(String date, String format) {
        if (TextUtils.isEmpty(date)) {
            return new Date();
        }

        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            return simpleDateFormat.parse(date);
        } catch (Exception e) {
            Logger.e("error: " + e.getMessage());
            return new Date();
        }
    }

    /**
     * Reparses a string from one pattern into another. For example, "08:30:00" read with
     * FULL_TIME_FORMAT and written with TIME_FORMAT gives "08:30". Reading "08:30" with
     * FULL_TIME_FORMAT fails for lack of seconds and gives "".
     */
    public static String formatDateToString(String date, String formatFrom, String formatTo) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }

        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatFrom);
            Date d = simpleDateFormat.parse(date);
            return new SimpleDateFormat(formatTo).format(d);
        } catch (Exception e) {
            Logger.e("error: " + e.getMessage());
            return "";
        }
    }

    public static String formatDateToString(Date date, String format) {
        if (date == null) {
            return "";
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(date);
    }

    /**
     * Returns seconds, not milliseconds; a null or unparseable date gives the current time in
     * seconds.
     */
    public static long convertDateStringToTimeStamp(String date, String format) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            Date d = simpleDateFormat.parse(date);
            return d.getTime() / 1000;
        } catch (Exception e) {
        }

        return System.currentTimeMillis() / 1000;
    }

    /**
     * Reads timeStamp as milliseconds, so a value from convertDateStringToTimeStamp must be
     * multiplied by 1000 first.
     */
    public static String convertTimeStampToString(long timeStamp, String format) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeStamp);
        return DateFormat.format(format, cal).toString();
    }
}
