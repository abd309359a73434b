/*
 * Handles schedule alarms and clock changes, but only while both the app-active and schedule-mode
 * flags are set; otherwise every broadcast is ignored. A start alarm loads the schedule by the id
 * in its extras and asks the application to start the overlay with it. An end alarm stops the
 * overlay and re-registers all alarms. A time change only re-registers them. Whenever both flags
 * are set, a start broadcast is then sent, whatever the action was.
 */
package org.welbetia.cc.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import org.welbetia.cc.application.ApplicationBase;
import org.welbetia.cc.config.PrefKey;
import org.welbetia.cc.config.Prefs;
import org.welbetia.cc.model.ScheduleItem;
import org.welbetia.cc.support.DeviceUtils;
import org.welbetia.cc.support.IntentExtras;
import org.welbetia.cc.support.Logger;
import org.welbetia.cc.support.ScheduleDbHelper;

public class ScheduledService extends BroadcastReceiver {

	private ScheduleDbHelper scheduleRepository;
	private static String LOG_TAG = "ColorCalibrator";

	private ScheduleItem getScheduleItem(Context context, int id) {
		return getScheduleRepository(context).getScheduleById(id);
	}

	private void sendStartBroadcast(Context context) {
		Intent i = new Intent();
		i.setAction(PrefKey.OVERLAY_SERVICE_START_BROADCAST.getValue());
		context.sendBroadcast(i);
	}

	private ApplicationBase getApp(Context context) {
		return (ApplicationBase) context.getApplicationContext();
	}

	private ScheduleDbHelper getScheduleRepository(Context context) {
		if (scheduleRepository == null) {
			scheduleRepository = new ScheduleDbHelper(context);
		}
		return scheduleRepository;
	}

	/**
	 * Cancels and then re-registers the alarms of every stored schedule, so the alarm set matches
	 * the database.
	 */
	public void rescheduleAlarms(Context context) {
		ArrayList<ScheduleItem> items = getScheduleRepository(context).getAllSchedules();
		DeviceUtils.cancelAll(context, items);
		DeviceUtils.scheduleAll(context, items);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		boolean isScheduleModeActive = Prefs.isScheduleActivity(context);
		boolean isAppActive = Prefs.isAppActive(context);

		Logger.logDebug(
				LOG_TAG,
				"Alarm Received flags"
						+ " isScheduleModeActive:" + isScheduleModeActive
						+ ", isAppActive:" + isAppActive
		);

		if (isAppActive && isScheduleModeActive) {


			if (intent.getAction().equals(PrefKey.OVERLAY_SERVICE_START_BROADCAST.getValue())) {
				// The id defaults to -1 when the extra is absent, and the repository is then
				// queried with that value.
				int id = IntentExtras.getIntExtra(intent, PrefKey.KEY_OVERLAY_ID, -1);
				ScheduleItem item = getScheduleItem(context, id);
				OverlayService overlayService = OverlayService.getInstance();

				Logger.logDebug(LOG_TAG, "OverlayService " + overlayService);

				// Copies the schedule's bundle onto the received intent; the overlay itself is
				// started with the item, not with this intent.
				intent.putExtras(item.toBundle());

				Logger.logDebug(LOG_TAG, "Starting schedule " + item);
				getApp(context).startOverlay(item);
				Logger.logDebug(LOG_TAG, "Forwarded to Application to start schedule ");
			} else if (intent.getAction().equals(PrefKey.OVERLAY_SERVICE_END_BROADCAST.getValue())) {
				getApp(context).stopOverlay();
				Logger.logDebug(LOG_TAG, "Killing schedule ");
				// Re-registering after stopping keeps the alarms of later schedule windows in
				// place.
				rescheduleAlarms(context);
				Logger.logDebug(LOG_TAG, "Re-schedule alarms");
			} else if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) {
				rescheduleAlarms(context);
				Logger.logDebug(LOG_TAG, "Re-schedule alarms since time was changed");
			}

			// Broadcast the start action
			sendStartBroadcast(context);

		}
	}
}
