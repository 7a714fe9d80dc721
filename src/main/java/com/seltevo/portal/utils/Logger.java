/*
 * Wraps android.util.Log behind one static switch. Each level method writes only while the switch
 * is on, and uses either the fixed tag or, when a Context is passed, the simple class name of that
 * context.
 */
package com.seltevo.portal.utils;

import android.content.Context;
import android.util.Log;

public class Logger {
    private static final String TAG = "HRPortal System";
    /**
     * Shared by every method and on by default; setLog(false) silences all levels at once until it
     * is set again.
     */
    private static boolean isLog = true;

    public static void setLog(boolean log) {
        isLog = log;
    }

    // Debug
    public static void d(String msg) {
        if (isLog) {
            Log.d(TAG, msg);
        }
    }

    /**
     * The tag comes from the context's runtime class, so logs from different screens can be
     * filtered apart.
     */
    public static void d(Context context, String msg) {
        if (isLog) {
            Log.d(context.getClass().getSimpleName(), msg);
        }
    }

    public static void e(String msg) {
        if (isLog) {
            Log.e(TAG, msg);
        }
    }

    public static void e(Context context, String msg) {
        if (isLog) {
            Log.e(context.getClass().getSimpleName(), msg);
        }
    }

    // Info
    public static void i(String msg) {
        if (isLog) {
            Log.i(TAG, msg);
        }
    }

    public static void i(Context context, String msg) {
        if (isLog) {
            Log.i(context.getClass().getSimpleName(), msg);
        }
    }

    // Verbose
    public static void v(String msg) {
        if (isLog) {
            Log.v(TAG, msg);
        }
    }

    public static void v(Context context, String msg) {
        if (isLog) {
            Log.v(context.getClass().getSimpleName(), msg);
        }
    }

    // Warning
    public static void w(String msg) {
        if (isLog) {
            Log.w(TAG, msg);
        }
    }

    public static void w(Context context, String msg) {
        if (isLog) {
            Log.w(context.getClass().getSimpleName(), msg);
        }
    }

    /**
     * Log.wtf reports a condition that should never happen, and depending on system settings it
     * can also end the process.
     */
    public static void wtf(String msg) {
        if (isLog) {
            Log.wtf(TAG, msg);
        }
    }

    public static void wtf(Context context, String msg) {
        if (isLog) {
            Log.wtf(context.getClass().getSimpleName(), msg);
        }
    }
}
