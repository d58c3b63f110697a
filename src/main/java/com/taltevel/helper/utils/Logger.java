package com.taltevel.helper.utils;

import android.content.Context;
import android.util.Log;

public class Logger {
    private static String tag = "TaltevelHelper";

    /**
     * Logs under the application's package name from here on.
     */
    public static void init(Context context) {
        tag = context.getPackageName();
    }

    public static void i(String msg) {
        Log.i(tag, msg);
    }

    public static void d(String msg) {
        Log.d(tag, msg);
    }
}
