/*
 * Checks how alarms, the scheduled receiver and the boot receiver start and stop OverlayService.
 * Schedules are stored directly, and alarms are set through DeviceUtils.scheduleOverlay. fire
 * stands in for AlarmManager: it finds the alarm whose PendingIntent carries the wanted action and
 * hands that intent to ScheduledService.onReceive. Results are read from the application shadow's
 * started and stopped services and from the alarms still scheduled. cancelAlarms clears those
 * alarms between steps, so each count shows only what the step just taken set.
 */
package org.welbetia.cc.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.welbetia.cc.Host;
import org.welbetia.cc.config.PrefKey;
import org.welbetia.cc.config.Prefs;
import org.welbetia.cc.model.ColorAdjustment;
import org.welbetia.cc.model.ScheduleItem;
import org.welbetia.cc.support.DeviceUtils;
import org.welbetia.cc.views.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class AlarmsAndBootTest {
    final Application app = Host.app();

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The system delivers the alarm with this action to the receiver it names. */
    void fire(PrefKey action) {
        // Only the first alarm with the action is delivered, and it is delivered at once, without
        // waiting for its trigger time.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (action.getValue().equals(intent.getAction())) {
                new ScheduledService().onReceive(app, intent);
                return;
            }
        }
        // Failing when no alarm matches keeps a missing alarm from passing as a receiver that did
        // nothing.
        throw new AssertionError("no alarm for " + action);
    }

    void cancelAlarms() {
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Cancels through the real AlarmManager with each alarm's own PendingIntent, which empties
        // the shadow's list.
        alarms().getScheduledAlarms().forEach(alarm -> manager.cancel(alarm.operation));
    }

    @Test
    public void alarmsStartAndStopTheScheduleAndSetAllAlarmsAgain() {
        // Starts 30 minutes ago and ends in 30, so the schedule is active now; red 70 makes valueR
        // checkable in the start intent.
        ScheduleItem now = Host.storeSchedule("Now", Host.nowPlus(-30), Host.nowPlus(30), new ColorAdjustment(70, 0, 0, 0, 0));
        HomeActivity open = Host.startHome(null);
        // Both the app and schedule mode are switched on; alarmsAreIgnoredWhileTheAppIsOff shows
        // that the start alarm does nothing with the app off.
        Prefs.setAppActive(app, true);
        Prefs.setScheduleActivity(app, true);
        DeviceUtils.scheduleOverlay(app, now);

        fire(PrefKey.OVERLAY_SERVICE_START_BROADCAST);
        Intent start = Host.nextOverlayStart();
        assertEquals(now.getId(), start.getIntExtra("schedule_id", -1));
        assertEquals(70, start.getIntExtra("valueR", -1));
        Host.runOverlayService(start);
        Host.idle();
        // the open screen refreshed on the start broadcast
        assertEquals("Now", open.getTitle().toString());

        cancelAlarms();
        DeviceUtils.scheduleOverlay(app, now);
        fire(PrefKey.OVERLAY_SERVICE_END_BROADCAST);
        assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Handling the end alarm sets the schedule's alarms again: two per stored schedule, as the
        // boot case with two schedules and four alarms also shows.
        assertEquals(2, alarms().getScheduledAlarms().size());

        cancelAlarms();
        // A time change sets every schedule's alarms again, even after all of them were cancelled.
        new ScheduledService().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
        assertEquals(2, alarms().getScheduledAlarms().size());
        // the screen's list and the alarms' lookups by id closed their cursors
        assertEquals(0, Host.openCursors());
    }

    @Test
    public void alarmsAreIgnoredWhileTheAppIsOff() {
        ScheduleItem now = Host.storeSchedule("Now", Host.nowPlus(-30), Host.nowPlus(30), new ColorAdjustment());
        Prefs.setScheduleActivity(app, true);
        DeviceUtils.scheduleOverlay(app, now);
        fire(PrefKey.OVERLAY_SERVICE_START_BROADCAST);
        // Schedule mode is on but the app is not active, so the start alarm starts nothing.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void afterARebootTheAlarmsAndTheOverlayComeBackAsThePrefsSay() {
        ScheduleItem now = Host.storeSchedule("Now", Host.nowPlus(-30), Host.nowPlus(30), new ColorAdjustment(1, 2, 3, 4, 5));
        // Two hours ahead, so this schedule adds alarms but is not the active one.
        Host.storeSchedule("Later", Host.nowPlus(120), Host.nowPlus(180), new ColorAdjustment());
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);

        Prefs.setServiceActivity(app, true);
        Prefs.setScheduleActivity(app, true);
        new PhoneBootService().onReceive(app, boot);
        // Four alarms, two for each of the two schedules, and the overlay starts with the schedule
        // that is active now.
        assertEquals(4, alarms().getScheduledAlarms().size());
        assertEquals(now.getId(), Host.nextOverlayStart().getIntExtra("schedule_id", -1));

        ScheduleItem defaults = new ScheduleItem();
        defaults.setColorAdjustment(new ColorAdjustment(90, 0, 0, 0, 0));
        Prefs.saveProfile(app, defaults);
        Prefs.setScheduleActivity(app, false);
        new PhoneBootService().onReceive(app, boot);
        // With schedule mode off, the boot start takes the saved profile's colours, red 90.
        assertEquals(90, Host.nextOverlayStart().getIntExtra("valueR", -1));

        Prefs.setServiceActivity(app, false);
        new PhoneBootService().onReceive(app, boot);
        // With the service pref off, boot starts nothing.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
