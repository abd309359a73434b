package org.welbetia.cc.reporting;

import a.a.a.a.c;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class CrashReporter {
    public CrashReporter(Context context) {
        // Initialises Crashlytics for this context; logging calls rely on this having run first.
        c.a(context, new Crashlytics());
    }

    public void logException(Exception ex) {
        Crashlytics.logException(ex);
    }

    public void logMessage(String Tag, String message) {
        // Level 2 is Android's VERBOSE priority.
        Crashlytics.log(2, Tag, message);
    }
}
