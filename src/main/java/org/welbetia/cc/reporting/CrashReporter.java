/*
 * Starts Fabric with the Crashlytics kit, which must happen before any exception or message is
 * logged, and forwards exceptions and tagged messages at verbose priority.
 */
package org.welbetia.cc.reporting;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class CrashReporter {
    public CrashReporter(Context context) {
        Fabric.with(context, new Crashlytics());
    }

    public void logException(Exception ex) {
        Crashlytics.logException(ex);
    }

    public void logMessage(String tag, String message) {
        Crashlytics.log(Log.VERBOSE, tag, message);
    }
}
