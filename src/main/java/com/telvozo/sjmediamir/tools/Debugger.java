package com.telvozo.sjmediamir.tools;

import android.util.Log;

/**
 * Debug messages to the log under the tag "debugger".
 */
public abstract class Debugger {

    private static final String TAG = "debugger";

    public static void log(String message) {
        // Debug priority, so a logcat filter set above debug hides these messages.
        Log.d(TAG, message);
    }
}
