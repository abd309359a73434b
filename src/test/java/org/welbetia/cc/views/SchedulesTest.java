/*
 * Robolectric tests of HomeActivity's schedules: creating one through two time-picker dialogs,
 * editing a picked one, overlap conflicts, deletion, picking a schedule against the default item,
 * and the schedule switch. Each test seeds rows with Host.storeSchedule or flags with Prefs before
 * Host.startHome, acts on the list, buttons and dialogs, and checks the database through
 * ScheduleDbHelper along with the Prefs flags, the list adapter and the alarms recorded by
 * ShadowAlarmManager.
 */
package org.welbetia.cc.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.welbetia.cc.Host;
import org.welbetia.cc.base.HomeActivityBase;
import org.welbetia.cc.config.Prefs;
import org.welbetia.cc.model.ColorAdjustment;
import org.welbetia.cc.model.ScheduleItem;
import org.welbetia.cc.services.OverlayService;
import org.welbetia.cc.support.ScheduleDbHelper;

import osg.halfcycle.cC.R;

@RunWith(RobolectricTestRunner.class)
public class SchedulesTest {
    final Application app = Host.app();
    /**
     * Built on the same application context, so it reads the rows the activity writes.
     */
    final ScheduleDbHelper db = new ScheduleDbHelper(app);

    /**
     * The shadow of the app's AlarmManager, which lists the alarms the activity has scheduled and
     * not cancelled.
     */
    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    ListView list(HomeActivity activity) {
        return activity.findViewById(R.id.scheduled_list);
    }

    /**
     * Clicks the list row at this position with a null view and id 0, then idles so that work
     * posted by the click has run before the caller asserts.
     */
    void pick(HomeActivity activity, int position) {
        list(activity).performItemClick(null, position, 0);
        Host.idle();
    }

    /** The scheduler button, then the start and end pickers set to these times. */
    void reschedule(HomeActivity activity, int startHour, int endHour) {
        activity.findViewById(R.id.scheduler_btn).performClick();
        Host.pickTime(startHour, 0);
        Host.pickTime(endHour, 0);
    }

    /**
     * Text of a TextView inside a dialog; the id must name a TextView.
     */
    String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * With the service flag on, creating a schedule for 8:00 to 11:30 stores one row as 800 and
     * 1130. Its title is stored as "%s 1" and shown as "Schedule 1". Schedules become active, two
     * alarms are set and the next title becomes "%s 2".
     */
    @Test
    public void aNewScheduleIsNumberedStoredActivatedAndAlarmed() {
        Prefs.setServiceActivity(app, true);
        HomeActivity activity = Host.startHome(null);
        activity.findViewById(R.id.scheduled_profile_create).performClick();
        Host.pickTime(8, 0);
        Host.pickTime(11, 30);

        List<ScheduleItem> stored = db.getAllSchedules();
        assertEquals(1, stored.size());
        assertEquals("%s 1", stored.get(0).getTitle());
        assertEquals(800, stored.get(0).getStartTime().getHhmm());
        assertEquals(1130, stored.get(0).getEndTime().getHhmm());
        assertTrue(Prefs.isScheduleActivity(app));
        assertEquals("Schedule 1", activity.getTitle().toString());
        assertEquals(1, list(activity).getAdapter().getCount());
        assertEquals(2, alarms().getScheduledAlarms().size());
        assertEquals("%s 2", db.nextProfileTitle());
    }

    /**
     * With no schedule picked, the scheduler button opens a time-picker dialog, and the CREATE
     * launch action opens a dialog as well.
     */
    @Test
    public void theSchedulerButtonAndLaunchActionCreateAskForANewSchedule() {
        HomeActivity activity = Host.startHome(null);
        activity.findViewById(R.id.scheduler_btn).performClick();
        assertTrue(Host.dialog().findViewById(R.id.timePicker) != null && Host.dialog().isShowing());
        Host.dialog().dismiss();

        Host.startHome(new Intent(HomeActivityBase.LaunchAction.CREATE.name()));
        assertTrue(Host.dialog().isShowing());
    }

    /**
     * After Alpha is picked, the scheduler button edits it: 3:00 and 4:15 are saved as 300 and
     * 415, and no second row is added.
     */
    @Test
    public void editingAPickedScheduleSavesItsNewTimes() {
        ScheduleItem alpha = Host.storeSchedule("Alpha", 100, 200, new ColorAdjustment());
        HomeActivity activity = Host.startHome(null);
        pick(activity, 0);
        activity.findViewById(R.id.scheduler_btn).performClick();
        Host.pickTime(3, 0);
        Host.pickTime(4, 15);

        ScheduleItem saved = db.getScheduleById(alpha.getId());
        assertEquals(300, saved.getStartTime().getHhmm());
        assertEquals(415, saved.getEndTime().getHhmm());
        assertEquals(1, db.getAllSchedules().size());
    }

    /**
     * Alpha runs 1:00 to 2:00 and Beta 5:00 to 7:00. Moving Alpha to 6:00 to 8:00 overlaps Beta,
     * so the conflict dialog lists Beta and its times. Cancel leaves both rows unchanged.
     */
    @Test
    public void anOverlapListsTheConflictsAndOnlyOverrideReplacesThem() {
        ScheduleItem alpha = Host.storeSchedule("Alpha", 100, 200, new ColorAdjustment());
        ScheduleItem beta = Host.storeSchedule("Beta", 500, 700, new ColorAdjustment());
        HomeActivity activity = Host.startHome(null);
        pick(activity, 0);
        reschedule(activity, 6, 8);
        Dialog conflict = Host.dialog();
        assertEquals("Beta, 05:00 - 07:00", text(conflict, R.id.conflict_text));
        Host.click(conflict, R.id.btn_cancel);
        assertEquals(2, db.getAllSchedules().size());
        assertEquals(500, db.getScheduleById(beta.getId()).getStartTime().getHhmm());

        // The same change again, this time accepted with override.
        reschedule(activity, 6, 8);
        Host.click(Host.dialog(), R.id.btn_override_profile);
        // the picked schedule is edited in place: Beta is gone, Alpha holds the new times
        List<ScheduleItem> stored = db.getAllSchedules();
        assertEquals(1, stored.size());
        assertEquals(alpha.getId(), stored.get(0).getId());
        assertEquals(600, stored.get(0).getStartTime().getHhmm());
        assertEquals(800, stored.get(0).getEndTime().getHhmm());
    }

    /**
     * Deleting the schedule that covers now, with schedules and the service active and the overlay
     * running, removes the row, stops OverlayService, cancels both alarms and empties the list.
     */
    @Test
    public void deletingTheScheduleCoveringNowStopsTheOverlayAndCancelsItsAlarms() {
        ScheduleItem now = Host.storeSchedule("Now", Host.nowPlus(-30), Host.nowPlus(30), new ColorAdjustment(50, 0, 0, 0, 0));
        Prefs.setScheduleActivity(app, true);
        Prefs.setServiceActivity(app, true);
        Host.overlayRunning(true);
        HomeActivity activity = Host.startHome(null);
        assertEquals(2, alarms().getScheduledAlarms().size());

        // The row is taken straight from the adapter, and its delete area is clicked.
        View row = list(activity).getAdapter().getView(0, null, list(activity));
        row.findViewById(R.id.delete_area).performClick();
        Host.idle();

        assertNull(db.getScheduleById(now.getId()));
        assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(0, list(activity).getAdapter().getCount());
    }

    /**
     * Picking Beta turns schedules on and shows its title, values and countdown item, and the
     * countdown opens the temporary-disable dialog. The default item then turns schedules off and
     * restores the default profile and title.
     */
    @Test
    public void pickingAScheduleShowsItUntilTheDefaultItemIsChosen() {
        ScheduleItem defaults = new ScheduleItem();
        defaults.setColorAdjustment(new ColorAdjustment(5, 6, 7, 8, 9));
        Prefs.saveProfile(app, defaults);
        Host.storeSchedule("Alpha", 100, 200, new ColorAdjustment(11, 12, 13, 14, 15));
        Host.storeSchedule("Beta", 300, 400, new ColorAdjustment(21, 22, 23, 24, 25));
        HomeActivity activity = Host.startHome(null);
        pick(activity, 1);

        assertTrue(Prefs.isScheduleActivity(app));
        assertEquals("Beta", activity.getTitle().toString());
        HomeActivityTest.assertColors(new ColorAdjustment(21, 22, 23, 24, 25), HomeActivityTest.bars(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.item_countdown).getVisibility());
        activity.findViewById(R.id.item_countdown).performClick();
        assertEquals(app.getString(R.string.overlay_temporary_disable), text(Host.dialog(), R.id.title_text));

        activity.findViewById(R.id.default_item).performClick();
        assertFalse(Prefs.isScheduleActivity(app));
        assertEquals("Default", activity.getTitle().toString());
        HomeActivityTest.assertColors(defaults.getColorAdjustment(), HomeActivityTest.bars(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.item_countdown).getVisibility());
    }

    /**
     * With a schedule covering now, the visible schedule switch alternates between that schedule
     * and the default.
     */
    @Test
    public void theScheduleSwitchShowsTheScheduleCoveringNowOrOffersToCreateOne() {
        Host.storeSchedule("Now", Host.nowPlus(-30), Host.nowPlus(30), new ColorAdjustment(31, 32, 33, 0, 0));
        HomeActivity activity = Host.startHome(null);
        View scheduleSwitch = activity.findViewById(R.id.schedule_activation);
        assertEquals(View.VISIBLE, scheduleSwitch.getVisibility());
        scheduleSwitch.performClick();
        assertEquals("Now", activity.getTitle().toString());
        assertEquals(31, HomeActivityTest.bars(activity).getRed());
        scheduleSwitch.performClick();
        assertEquals("Default", activity.getTitle().toString());

        // When the only schedule starts later than now, the switch instead shows the restriction
        // layout and the item for creating a new schedule.
        db.deleteAll(db.getAllSchedules());
        Host.storeSchedule("Later", Host.nowPlus(120), Host.nowPlus(180), new ColorAdjustment());
        HomeActivity later = Host.startHome(null);
        later.findViewById(R.id.schedule_activation).performClick();
        assertEquals(View.VISIBLE, later.findViewById(R.id.restrict_layout).getVisibility());
        assertEquals(View.VISIBLE, later.findViewById(R.id.item_new_schedule).getVisibility());
    }
}
