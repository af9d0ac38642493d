package com.solrolio.lvorderreceiver.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log for the levels the app uses.
 */
public class LogUtil {

    /**
     * No level check: every call reaches logcat, in release builds too.
     */
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
