/*
 * Sends log messages to android.util.Log under one shared tag, and every method does nothing
 * unless the static logstatus switch is true. The switch starts false, so output appears only
 * after some code sets logstatus to true. TAG can also be reassigned at runtime, and the new value
 * applies to all later calls.
 */
package com.app.redcall.utils;

import android.util.Log;

/**
 * @class description The <code>Logger</code> class is use for
 * Printing logs & handle them also.
 */

public class Logger {

    /**
     * Enabling the logger
     */
    public static boolean logstatus = false;

    /**
     * TAG for logger
     */

    public static String TAG = "GalleVio";

    /**
     * Constructor Prevent this class from being instantiated.
     */

    private Logger() {
    }

    /**
     * The check is repeated in each method, so a disabled logger returns without calling Log at
     * all.
     */
    public static void warn(String msg) {
        if (logstatus) {
            Log.w(TAG, msg);
        }
    }

    public static void warn(String msg, Throwable e) {
        if (logstatus) {
            Log.w(TAG, msg, e);
        }
    }

    public static void warn(Throwable e) {
        if (logstatus) {
            Log.w(TAG, e);
        }
    }

    public static void verbose(String msg) {
        if (logstatus) {
            Log.v(TAG, msg);
        }
    }

    public static void debug(String msg) {
        if (logstatus) {
            Log.d(TAG, msg);
        }
    }

    public static void info(String msg) {
        if (logstatus) {
            Log.i(TAG, msg);
        }
    }

    public static void info(String msg, Throwable e) {
        if (logstatus) {
            Log.i(TAG, msg, e);
        }
    }

    public static void error(String msg) {
        if (logstatus) {
            Log.e(TAG, msg);
        }
    }

    public static void error(Throwable e) {
        if (logstatus) {
            Log.e(TAG, null, e);
        }
    }

    public static void error(String msg, Throwable e) {
        if (logstatus) {
            Log.e(TAG, msg, e);
        }
    }

}
