/*
 * Checks OverlayService's window overlay: the view it adds and its size, the colours of its three
 * layers, the foreground notification text, and how the overlay follows colour updates, start
 * commands, configuration changes and destruction. Services are started through
 * Host.runOverlayService with a profile's bundle. Colours are read from each layer's
 * ColorDrawable, and the text from the last foreground notification's EXTRA_TEXT.
 */
package org.welbetia.cc.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.welbetia.cc.Host;
import org.welbetia.cc.application.ApplicationBase;
import org.welbetia.cc.config.Prefs;
import org.welbetia.cc.config.ProfileType;
import org.welbetia.cc.model.ColorAdjustment;
import org.welbetia.cc.model.ScheduleItem;
import org.welbetia.cc.model.TimeOfDay;

@RunWith(RobolectricTestRunner.class)
public class OverlayServiceTest {
    final Application app = Host.app();

    static int color(View layer) {
        // Expects the layer's background to be a ColorDrawable; the cast throws otherwise.
        return ((ColorDrawable) layer.getBackground()).getColor();
    }

    static String text(OverlayService service) {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    static Intent start(ScheduleItem profile) {
        return new Intent(Host.app(), OverlayService.class).putExtras(profile.toBundle());
    }

    @Test
    public void addsTheColouredOverlayWithItsNotificationAndFollowsUpdatesUntilDestroyed() {
        ScheduleItem profile = new ScheduleItem();
        profile.setColorAdjustment(new ColorAdjustment(100, 50, 0, 40, 60));
        OverlayService service = Host.runOverlayService(start(profile));

        View overlay = service.getOverlayView();
        assertTrue(overlay.isAttachedToWindow());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        DisplayMetrics screen = new DisplayMetrics();
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(screen);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        // The overlay reaches 320 pixels beyond the real screen in each dimension.
        assertEquals(screen.widthPixels + 320, params.width);
        assertEquals(screen.heightPixels + 320, params.height);
        // grey, alpha 200 * mean(100, 50, 0) / 100
        assertEquals(0x64643200, color(service.getColorLayer()));
        // The fourth value, 40, gives alpha 0x28 over a fixed 0x888888, and the fifth, 60, gives
        // alpha 0x3C over black.
        assertEquals(0x28888888, color(service.getContrastLayer()));
        assertEquals(0x3C000000, color(service.getBrightnessLayer()));
        // A profile with no mode or title is reported as the always-active default.
        assertEquals("Default, Always Active", text(service));
        assertTrue(Prefs.isServiceActivity(app));

        ScheduleItem bright = new ScheduleItem();
        bright.setMode(ProfileType.SCHEDULED_ITEM);
        bright.setTitle("Bright");
        bright.setStartTime(new TimeOfDay(130));
        bright.setEndTime(new TimeOfDay(2215));
        bright.setColorAdjustment(new ColorAdjustment(255, 255, 255, 0, 0));
        // Runs any AsyncTask on the calling thread, so the update's work is done when idle
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ((ApplicationBase) app).updateOverlayColor(bright);
        Host.idle();
        // the alpha is capped at MAX_OVERLAY_ALPHA
        assertEquals(0xC8FFFFFF, color(service.getColorLayer()));
        // Start 130 and end 2215, read as HHmm, show as 01:30 and 22:15.
        assertEquals("Scheduled, 01:30 - 22:15", text(service));

        // a start command while it runs keeps the one overlay and applies its colours
        service.onStartCommand(start(profile), 0, 2);
        assertTrue(overlay.isAttachedToWindow());
        assertEquals(0x64643200, color(service.getColorLayer()));

        service.onConfigurationChanged(new Configuration());
        Host.idle();
        assertTrue(overlay.isAttachedToWindow());
        // Re-adding the view on a configuration change leaves it attached and reports nothing to
        // the crash reporter's log tag.
        assertTrue(ShadowLog.getLogsForTag(Crashlytics.TAG).isEmpty());

        service.onDestroy();
        Host.idle();
        assertFalse(overlay.isAttachedToWindow());
        // Destroying removes the view and clears the service pref that starting it had set.
        assertFalse(Prefs.isServiceActivity(app));
    }

    @Test
    public void thePlaceholderScheduleAsksForANewOne() {
        OverlayService service = Host.runOverlayService(start(ScheduleItem.createDefault(ProfileType.SCHEDULED_ITEM)));
        // The placeholder schedule from createDefault gets a prompt to create one, not a time
        // range.
        assertEquals("No active schedule, Create new", text(service));
    }

    @Test
    public void aFailureWhileReaddingTheOverlayReachesTheCrashReporter() {
        // The application logged at start that the crash reporter is running, so the reports below
        // are made through it.
        assertEquals("Started Crashlytics for osg.halfcycle.cC", ShadowLog.getLogsForTag("Fabric").get(0).msg);
        OverlayService service = Robolectric.buildService(OverlayService.class).create().get();
        // With only create() run and no start command, re-adding on the configuration change
        // throws IllegalArgumentException, and the exception goes to the crash reporter instead of
        // failing the test.
        service.onConfigurationChanged(new Configuration());
        ShadowLog.LogItem report = ShadowLog.getLogsForTag(Crashlytics.TAG).get(0);
        assertTrue(report.throwable instanceof IllegalArgumentException);
    }
}
