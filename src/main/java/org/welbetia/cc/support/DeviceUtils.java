package org.welbetia.cc.support;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;

import java.lang.reflect.Method;
import java.util.List;

import org.welbetia.cc.config.PrefKey;
import org.welbetia.cc.model.ScheduleItem;
import org.welbetia.cc.services.ScheduledService;

import osg.halfcycle.cC.R;

public class DeviceUtils {

	private static String logTag = "ColorCalibrator";

	/**
	 * On API 17+ this returns the real display size, including system decoration areas. API 14–16
	 * use reflection for the raw size. Older APIs, or a failed reflection call, fall back to sizes
	 * that exclude those areas.
	 */
	public static Point getScreenSize(Display display) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point size = new Point();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            size.x = metrics.widthPixels;
            size.y = metrics.heightPixels;
		    return size;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Point size = getRawScreenSize(display);
			if (size != null)
				return size;
		}

		Point size = new Point();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(size);
		} else {
			size.x = display.getWidth();
			size.y = display.getHeight();
		}
		return size;
	}



	/** Returns the version name of this app. */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Any lookup failure yields an empty string instead of throwing.
			return "";
		}
	}

	/** Open the Play Store store page for this app. */
	public static void openPlayStore(Activity activity) {
		String packageName = activity.getPackageName();
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			// No Play Store installed - open Play Store in a browser instead
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("https://play.google.com/store/apps/details?id="
							+ packageName)));
		}
	}

	/**
	 * Sets an alarm that delivers the given pending intent at the given time.
	 */
	private static void scheduleAlarm(Context context, long timeInMillis, PendingIntent pendingIntent) {
		AlarmManager alarmMgr = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

		// setExact is only available from API 19
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// RTC fires on wall-clock time without waking the device. From API 19, set() may be
			// batched and delayed, so setExact is used there.
			alarmMgr.setExact(AlarmManager.RTC, timeInMillis, pendingIntent);
		} else {
			alarmMgr.set(AlarmManager.RTC, timeInMillis, pendingIntent);
		}
	}

	/*
	 * Schedule multiple overlays
	 */
	public static void scheduleAll(Context context, List<ScheduleItem> schedule) {
		for (ScheduleItem s : schedule) {
			scheduleOverlay(context, s);
		}
	}

	/**
	 * Schedule an overlay to receive start and stop signals
	 */
	public static void scheduleOverlay(Context context, ScheduleItem scheduleItem) {
		// Each item gets two alarms, start and stop, at the next occurrence of each time.
		int scheduleId = scheduleItem.getId();

		// SCHEDULE THE START ALARM
		long startTime = scheduleItem.getStartTime()
				.nextOccurrence().getTimeInMillis();
		Intent startIntent = new Intent(context, ScheduledService.class);
		startIntent.setAction(PrefKey.OVERLAY_SERVICE_START_BROADCAST.getValue());
		startIntent.putExtra(PrefKey.KEY_OVERLAY_ID.getValue(), scheduleItem.getId());

		// FLAG_UPDATE_CURRENT updates the pending intent. Otherwise previous pending intents are not updated.
		PendingIntent pendingStartIntent = PendingIntent.getBroadcast(context, scheduleId, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		scheduleAlarm(context, startTime, pendingStartIntent);


		// SCHEDULE THE STOP ALARM
		long endTime = scheduleItem.getEndTime()
				.nextOccurrence().getTimeInMillis();
		Intent stopIntent = new Intent(context, ScheduledService.class);
		stopIntent.setAction(PrefKey.OVERLAY_SERVICE_END_BROADCAST.getValue());
		stopIntent.putExtra(PrefKey.KEY_OVERLAY_ID.getValue(), scheduleItem.getId());

		PendingIntent pendingStopIntent = PendingIntent.getBroadcast(context, scheduleId, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		scheduleAlarm(context, endTime, pendingStopIntent);

		Logger.logDebug(logTag, "Alarm Set: " + scheduleItem.getTitle());
	}

	public static boolean isRestricted() {
		return false;
	}

	/*
	 * Test to see if given service is running
	 */
	public static boolean isServiceRunning(Class<?> serviceClass, Context mContext) {
		ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// From Android 8.0 this lists only this app's own services, which is enough to check one
		// of them.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the raw screen size, which may differ from the resolution due to
	 * hardware devices such as a menu bar
	 */
	private static Point getRawScreenSize(Display display) {
	    Point size = new Point();

	    try {
	        // These getters are looked up by reflection. Any Throwable returns null so the caller
	        // can fall back.
	        Method heightMethod = Display.class.getMethod("getRawHeight");
	        size.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
	        size.y = (Integer) heightMethod.invoke(display);
	    } catch (Throwable e) {
	        // method missing from API - fallback to regular call
	        return null;
	    }

	    return size;
	}

	public static String getAppLabel(Context context){
		ApplicationInfo appInfo = context.getApplicationInfo();
		int labelRes = appInfo.labelRes;
		// A labelRes of 0 means the label is a plain string and not a resource.
		return labelRes == 0 ? appInfo.nonLocalizedLabel.toString(): context.getString(labelRes);
	}


	/*
	 * Cancel multiple overlays
	 */
	public static void cancelAll(Context context, List<ScheduleItem> schedule) {
		for(ScheduleItem s : schedule){
			cancelOverlay(context, s);
		}
	}


	/**
	 * Cancel alarms to keep overlays from starting/stopping
	 */
	public static void cancelOverlay(Context context, ScheduleItem scheduleItem) {
		int scheduleId = scheduleItem.getId();
		AlarmManager alarmMgr = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		// Pending intents are matched by action, so the start and stop alarms are cancelled separately
		for (PrefKey action : new PrefKey[] { PrefKey.OVERLAY_SERVICE_START_BROADCAST, PrefKey.OVERLAY_SERVICE_END_BROADCAST }) {
			Intent intent = new Intent(context, ScheduledService.class);
			intent.setAction(action.getValue());
			// Cancellation matches on component, action and request code but not extras, so these
			// must mirror scheduleOverlay.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, scheduleId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmMgr.cancel(pendingIntent);
		}
		Logger.logDebug(logTag, "Alarm Canceled: " + scheduleItem.getTitle());
	}

	public static boolean isOreoOrNewer() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
	}


	/**
	 * Check to see if we should ask the user for permission to draw overlays
	 */
	public static boolean canDrawOverlays(Context context) {
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// From API 26 the app op is checked directly. MODE_IGNORED also counts as allowed.
				AppOpsManager opsMgr = context.getSystemService(AppOpsManager.class);
				// getSystemService can return null. The permission is then treated as not granted.
				if (opsMgr == null) {
					return false;
				}

				int mode = opsMgr.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, android.os.Process.myUid(), context.getPackageName());
				return (mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_IGNORED);
			} else {
				return Settings.canDrawOverlays(context);
			}


		}
		else {
			// Before API 23 the overlay permission is granted at install time.
			return true;
		}
	}


	public static boolean isPhone(Context context){
		return context.getResources().getBoolean(R.bool.isPhone);
	}


}
