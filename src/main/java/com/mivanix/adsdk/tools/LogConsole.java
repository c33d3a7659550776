package com.mivanix.adsdk.tools;

import android.util.Log;

/**
 * SDK logging through android.util.Log. The flag ("ll", "lr") marks where a line comes from and
 * is written before the message.
 */
public class LogConsole {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, String flag) {
        Log.d(tag, flag + ": " + msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
