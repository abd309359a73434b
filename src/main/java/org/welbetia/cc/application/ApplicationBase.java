/*
 * Application subclass that exposes itself as a process-wide instance and controls the overlay
 * service. startOverlay and stopOverlay start or stop the service only when its running state
 * allows it, and on start they pass the profile as intent extras. updateOverlayColor runs a task
 * that first tries to start the service on the main thread, then broadcasts the profile's colors
 * to it. A crash reporter is created at startup and can also be created lazily.
 */
package org.welbetia.cc.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import org.welbetia.cc.config.PrefKey;
import org.welbetia.cc.reporting.CrashReporter;
import org.welbetia.cc.model.ScheduleItem;
import org.welbetia.cc.services.OverlayService;
import org.welbetia.cc.support.DeviceUtils;
import org.welbetia.cc.support.LocaleHelper;
import org.welbetia.cc.support.Logger;

public class ApplicationBase extends Application {

    private static String logTag = "ColorCalibrator";
    /**
     * Set in onCreate, so getInstance returns null before then.
     */
    private static ApplicationBase instance;
    private CrashReporter crashReporter;

    public static synchronized ApplicationBase getInstance() {
        return instance;
    }

    /**
     * Sends the profile as extras under the color update action. When the service check reports
     * the service as not running, the update is dropped and only logged.
     */
    private void broadcastColor(ScheduleItem profile) {
        if (!DeviceUtils.isServiceRunning(OverlayService.class, this)) {
            Logger.logDebug(logTag, "Service is no running update color will ignore");
            return;
        }
        Intent intent = new Intent();
        intent.setAction(PrefKey.OVERLAY_COLOR_UPDATE_BROADCAST.getValue());
        intent.putExtras(profile.toBundle());
        sendBroadcast(intent);
        Logger.logDebug(logTag, "Broadcast made to color overlay");
    }

    public void updateOverlayColor(ScheduleItem profile) {
        new UpdateOverlayTask(profile).execute();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the saved locale, "en" when none is saved.
        super.attachBaseContext(LocaleHelper.applyLocale(base, "en"));
    }

    /**
     * Creates the reporter only if it is still null. onCreate already creates one, so this builds
     * one only when called before onCreate.
     */
    public CrashReporter getCrashReporter() {
        if (crashReporter == null) {
            crashReporter = new CrashReporter(this);
        }

        return crashReporter;
    }

    /**
     * Returns false without starting anything if the service is already running, and true once the
     * start request is sent.
     */
    public boolean startOverlay(ScheduleItem profile) {
        if (DeviceUtils.isServiceRunning(OverlayService.class, this)) {
            Logger.logDebug(logTag, "Service is already running no overlay instance is required");
            return false;
        }
        Intent intent = new Intent(getApplicationContext(), OverlayService.class);
        intent.putExtras(profile.toBundle());
        // From Android 8 on, a service started from the background must be started with
        // startForegroundService.
        if (DeviceUtils.isOreoOrNewer())
            startForegroundService(intent);
        else startService(intent);
        Logger.logDebug(logTag, "Starting overlay service " + profile.toString());
        return true;
    }


    /**
     * Returns false when the service isn't running; otherwise it asks the service to stop and
     * returns true.
     */
    public boolean stopOverlay() {
        if (!DeviceUtils.isServiceRunning(OverlayService.class, this)) {
            return false;
        }
        stopService(new Intent(getApplicationContext(), OverlayService.class));
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        crashReporter = new CrashReporter(this);
    }

    /**
     * Runs in this order: onPreExecute starts the overlay on the main thread if needed,
     * doInBackground broadcasts the color off the main thread, and onPostExecute hands back to the
     * base class. runUpdate and finish hold the bodies of those two overrides.
     */
    private class UpdateOverlayTask extends AsyncTask<Void, Void, Void> {
        private ScheduleItem profile;

        public UpdateOverlayTask(ScheduleItem profile) {
            this.profile = profile;
        }

        protected Void runUpdate(Void... arg) {
            Logger.logDebug(logTag, "Updating overlay service doInBackground" + profile.toString());
            broadcastColor(profile);
            return null;
        }

        protected void finish(Void result) {
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return runUpdate(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            finish(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Logger.logDebug(logTag, "Activating overlay service onPreExecute" + profile.toString());
            startOverlay(profile);
        }
    }

}
