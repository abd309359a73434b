/*
 * Gathers Robolectric's main looper, shadows and controllers into one set of static helpers that
 * the colour filter's tests call in place of a device and its system. Screens and services are
 * built through Robolectric controllers, and the main looper is then idled so posted work has run
 * before a test looks. Touches are MotionEvents sent straight to a SeekBar. Service, AppOps and
 * ActivityManager shadows are read or set to stand for the system's answers. Schedules are written
 * to the app's database directly, as if earlier use had left them. The class keeps no state of its
 * own, and every call works on the running test's Robolectric environment.
 */
package org.welbetia.cc;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TimePicker;

import java.time.Duration;
import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.welbetia.cc.model.ColorAdjustment;
import org.welbetia.cc.model.ScheduleItem;
import org.welbetia.cc.model.TimeOfDay;
import org.welbetia.cc.services.OverlayService;
import org.welbetia.cc.support.ScheduleDbHelper;
import org.welbetia.cc.support.ScheduleUtils;
import org.welbetia.cc.views.HomeActivity;

import osg.halfcycle.cC.R;

/**
 * What Robolectric does as the colour filter's host in the tests: starts screens and services,
 * plays the user's touches, and says which services run.
 */
public final class Host {

    /**
     * The Application Robolectric created for the running test; every helper here reaches system
     * services and shadows through it.
     */
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static HomeActivity startHome(Intent intent) {
        // setup() takes the activity through create, start, postCreate and resume, and makes it
        // visible.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Idling afterwards runs work posted during those lifecycle steps, so callers see the
        // finished screen.
        idle();
        return activity;
    }

    public static void idle() {
        // Runs each message already due on the paused main looper without moving the clock;
        // delayed messages stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(Duration duration) {
        // Moves the looper clock on by the duration and runs each message that falls due by then,
        // which delayed work needs.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    public static Dialog dialog() {
        // The most recent Dialog shown in this test, or null if there is none; callers take it
        // right after the action that opened it.
        return ShadowDialog.getLatestDialog();
    }

    public static void click(Dialog dialog, int id) {
        // An id missing from the dialog gives null here, and performClick on it throws, failing
        // the test.
        dialog.findViewById(id).performClick();
        // Idling lets dismissals and results posted by the click listener take effect before the
        // caller checks.
        idle();
    }

    /** Sets the open time picker and confirms it. */
    public static void pickTime(int hour, int minute) {
        Dialog dialog = dialog();
        TimePicker picker = dialog.findViewById(R.id.timePicker);
        // setHour takes 0 to 23 whatever the picker's display mode, so 13 means one in the
        // afternoon.
        picker.setHour(hour);
        picker.setMinute(minute);
        // The values are committed only through the dialog's own confirm button, as a user would
        // commit them.
        click(dialog, R.id.btn_confirm);
    }

    static float x(SeekBar bar, float fraction) {
        // Maps a fraction of the track inside the padding to an x coordinate: with padding 10 on
        // each side of a 220-pixel bar, 0 gives 10, 0.5 gives 110 and 1 gives 210.
        return bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
    }

    /** A user's finger down on the bar's start and moved, in two steps, to the given fraction of its width. */
    public static void press(SeekBar bar, float toFraction) {
        // All three events share the down time t, and the moves are stamped 10 and 20 ms later, so
        // they form one gesture; y stays at mid-height throughout.
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x(bar, 0f), bar.getHeight() / 2f, 0));
        // The midway move makes the bar pass through progress values between start and target
        // rather than jump to the target.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x(bar, toFraction / 2), bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x(bar, toFraction), bar.getHeight() / 2f, 0));
        idle();
    }

    /** The finger lifted there. */
    public static void release(SeekBar bar, float atFraction) {
        long t = SystemClock.uptimeMillis();
        // The up event carries no down of its own, so release only completes a gesture after press
        // on the same bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x(bar, atFraction), bar.getHeight() / 2f, 0));
        idle();
    }

    /**
     * One whole gesture. Tests that must look at the bar while the finger is still down call press
     * and release apart.
     */
    public static void drag(SeekBar bar, float toFraction) {
        press(bar, toFraction);
        release(bar, toFraction);
    }

    /** Whether a visible text in the view tree is exactly this. */
    public static boolean shows(android.view.View view, String text) {
        // A view that is not VISIBLE hides its whole subtree, so INVISIBLE and GONE both end the
        // search here.
        if (view.getVisibility() != android.view.View.VISIBLE) return false;
        // The match is exact and on the whole text: "Now" does not match "Now on".
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) return true;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The next service the app asked the system to start: OverlayService. */
    public static Intent nextOverlayStart() {
        // getNextStartedService removes the intent from the shadow's queue, so each call consumes
        // one start and the next call sees the following one, or null.
        Intent intent = shadowOf(app()).getNextStartedService();
        // A null intent, meaning nothing was started, fails here just as a start of some other
        // service does.
        if (intent == null || !OverlayService.class.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("the overlay was not started: " + intent);
        }
        return intent;
    }

    /** Whether the system lists OverlayService as running. */
    public static void overlayRunning(boolean running) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app(), OverlayService.class);
        // Only the entry's component is set. Passing false installs an empty list, so no service
        // reads as running.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(running ? Collections.singletonList(info) : Collections.emptyList());
    }

    /** The system starts the service with the intent the app sent it. */
    public static OverlayService runOverlayService(Intent intent) {
        // create() then one start command with flags 0 and start id 1; the service is then listed
        // as running, as the system would list it.
        OverlayService service = Robolectric.buildService(OverlayService.class, intent).create().startCommand(0, 1).get();
        overlayRunning(true);
        return service;
    }

    static void overlayPermission(int mode) {
        // Sets the SYSTEM_ALERT_WINDOW operation's mode for this app's uid and package in the
        // AppOps shadow.
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app().getPackageName(), mode);
    }

    public static void denyOverlayPermission() {
        overlayPermission(AppOpsManager.MODE_ERRORED);
    }

    public static void allowOverlayPermission() {
        overlayPermission(AppOpsManager.MODE_ALLOWED);
    }

    /** How many database cursors are still open. */
    public static int openCursors() {
        int open = 0;
        for (Throwable error : ShadowCloseGuard.getErrors()) {
            // String.valueOf turns a null message into "null", so an error without a message is
            // skipped rather than throwing.
            if (String.valueOf(error.getMessage()).contains("Cursor")) open++;
        }
        return open;
    }

    /** Now, moved by minutes, as the HHmm the schedules store. */
    public static int nowPlus(int minutes) {
        int now = ScheduleUtils.getCurrentTimeOfDay();
        // Adding 24 * 60 keeps negative offsets down to a day non-negative before the modulo. For
        // 0010 and -30: (0 + 10 - 30 + 1440) % 1440 = 1420, giving 2340. For 2350 and +30: 2900 %
        // 1440 = 20, giving 0020.
        int total = ((now / 100) * 60 + now % 100 + minutes + 24 * 60) % (24 * 60);
        return total / 60 * 100 + total % 60;
    }

    /** A schedule stored as earlier use of the app left it. */
    public static ScheduleItem storeSchedule(String title, int start, int end, ColorAdjustment colors) {
        ScheduleItem item = new ScheduleItem();
        item.setTitle(title);
        item.setMode(org.welbetia.cc.config.ProfileType.SCHEDULED_ITEM);
        item.setStartTime(new TimeOfDay(Integer.valueOf(start)));
        item.setEndTime(new TimeOfDay(Integer.valueOf(end)));
        item.setColorAdjustment(colors);
        // insertSchedule's row id is set on the item, so tests can compare it with the schedule_id
        // in later intents.
        item.setId(new ScheduleDbHelper(app()).insertSchedule(item));
        return item;
    }
}
