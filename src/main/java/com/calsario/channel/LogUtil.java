package com.calsario.channel;

import android.util.Log;

/**
 * Verbose, debug and info lines are written only while Constants.sOpenLog is on; warnings and
 * errors always.
 */
class LogUtil {

    static void v(String tag, String msg) {
        if (Constants.sOpenLog) Log.v(tag, msg);
    }

    static void d(String tag, String msg) {
        if (Constants.sOpenLog) Log.d(tag, msg);
    }

    static void i(String tag, String msg) {
        if (Constants.sOpenLog) Log.i(tag, msg);
    }

    static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    static void w(String tag, Throwable th) {
        Log.w(tag, th);
    }

    static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
