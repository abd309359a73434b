/*
 * Runs when the device finishes booting. It re-registers alarms for every stored schedule, then
 * decides which schedule, if any, should be shown again and passes it to the application to start
 * the overlay. The choice depends on two Prefs flags, the overlay-service flag and the
 * schedule-mode flag. The schedule repository is created on first use and cached for the lifetime
 * of this receiver instance.
 */
package org.welbetia.cc.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import org.welbetia.cc.application.ApplicationBase;
import org.welbetia.cc.config.Prefs;
import org.welbetia.cc.model.ScheduleItem;
import org.welbetia.cc.support.DeviceUtils;
import org.welbetia.cc.support.Logger;
import org.welbetia.cc.support.ScheduleDbHelper;
import org.welbetia.cc.support.ScheduleUtils;

public class PhoneBootService extends BroadcastReceiver {

    private static String LOG_TAG = "ColorCalibrator";
    private ScheduleDbHelper scheduleRepository;

    private void startActiveSchedule(Context context, ScheduleItem item) {
        Logger.logDebug(LOG_TAG, "Trying to start after boot " + item);
        ApplicationBase app = (ApplicationBase) context.getApplicationContext();
        // A null item means nothing should be restored, so the overlay is not started.
        if (item != null) app.startOverlay(item);
    }

    private ScheduleDbHelper getScheduleRepository(Context context) {
        if (scheduleRepository == null) {
            scheduleRepository = new ScheduleDbHelper(context);
        }
        return scheduleRepository;
    }

    /**
     * Re-schedule all alarms
     */
    public void rescheduleAlarms(Context context) {
        Logger.logDebug(LOG_TAG, "Fixing all alarms from PhoneBootService");
        // Cancels the alarms of all stored schedules before scheduling them again, so that every
        // schedule is registered afresh after boot.
        ArrayList<ScheduleItem> items = getScheduleRepository(context).getAllSchedules();
        DeviceUtils.cancelAll(context, items);
        DeviceUtils.scheduleAll(context, items);
    }

    /**
     * Find active item
     */
    public ScheduleItem findActiveItem(Context context) {
        // There are three outcomes. With both flags set, the result is the first stored schedule
        // for which conflictsWithNow holds. With only the service flag set, it is the saved
        // profile. With the service flag off, it is null, whatever the schedule flag says.
        boolean isOverlayServiceActive = Prefs.isServiceActivity(context);
        boolean isScheduledModeActive = Prefs.isScheduleActivity(context);

        if (isOverlayServiceActive && isScheduledModeActive) {
            ArrayList<ScheduleItem> list = getScheduleRepository(context).getAllSchedules();

            // Find conflicting
            for (ScheduleItem item : list) {
                // List order decides: the first matching schedule wins even if several match now,
                // and none matching falls through to null.
                if (ScheduleUtils.conflictsWithNow(item)) {
                    return item;
                }
            }
        } else if (isOverlayServiceActive && !isScheduledModeActive) {
            return Prefs.loadProfile(context);
        }
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Check action from intent, intent means device is boot
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Logger.logDebug(LOG_TAG, "Received boot complete request");
            // Re-schedule alarms
            rescheduleAlarms(context);

            // Restart service with active schedule
            ScheduleItem item = findActiveItem(context);
            startActiveSchedule(context, item);
        }
    }
}
