package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the Crashlytics kit (no crash-report server here): what it gets goes to the Android
 * log under the tag "Crashlytics", or the caller's tag.
 */
public class Crashlytics {
    public static final String TAG = "Crashlytics";

    public static void logException(Exception ex) {
        Log.e(TAG, "Non-fatal exception", ex);
    }

    public static void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
