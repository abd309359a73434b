/*
 * Robolectric tests of HomeActivity's main screen: the five seek bars, the activator switch and
 * the overlay service it starts and stops, the overlay permission request, presets, the about
 * dialog, the translucent effect and the ACTIVATE launch action. Tests seed state through Prefs or
 * Host, open the screen with Host.startHome, act on views and then check Prefs values and the
 * started or stopped services and intents. The static helpers read the bars into a ColorAdjustment
 * and compare adjustments field by field; SchedulesTest reuses them.
 */
package org.welbetia.cc.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.welbetia.cc.Host;
import org.welbetia.cc.config.Prefs;
import org.welbetia.cc.model.ColorAdjustment;
import org.welbetia.cc.model.ScheduleItem;
import org.welbetia.cc.services.OverlayService;
import org.welbetia.cc.base.HomeActivityBase;
import org.welbetia.cc.support.ScheduleDbHelper;

import osg.halfcycle.cC.R;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The application context that the tests' Prefs calls use and whose shadow records the started
     * and stopped services.
     */
    final Application app = Host.app();

    /**
     * Reads a seek bar's progress by view id; an id that is not a SeekBar fails the cast.
     */
    static int progress(Activity activity, int id) {
        return ((SeekBar) activity.findViewById(id)).getProgress();
    }

    /**
     * Reads the bars in the ColorAdjustment constructor's order (red, green, blue, contrast,
     * brightness), which is also the order of the tests' literal values.
     */
    static ColorAdjustment bars(Activity activity) {
        return new ColorAdjustment(progress(activity, R.id.seekBarR), progress(activity, R.id.seekBarG),
                progress(activity, R.id.seekBarB), progress(activity, R.id.seekBarContrast), progress(activity, R.id.seekBarBrightness));
    }

    /**
     * Compares the five fields one at a time, so the check does not depend on how ColorAdjustment
     * defines equality.
     */
    static void assertColors(ColorAdjustment expected, ColorAdjustment actual) {
        assertEquals(expected.getRed(), actual.getRed());
        assertEquals(expected.getGreen(), actual.getGreen());
        assertEquals(expected.getBlue(), actual.getBlue());
        assertEquals(expected.getContrast(), actual.getContrast());
        assertEquals(expected.getBrightness(), actual.getBrightness());
    }

    /**
     * A stored default profile (40, 30, 20, 15, 10) appears on the bars at start, with the switch
     * off, the title "Default", five languages on offer, the schedule switch hidden and the buy
     * button shown.
     */
    @Test
    public void opensWithTheStoredDefaultProfileOnItsBars() {
        ScheduleItem profile = new ScheduleItem();
        profile.setColorAdjustment(new ColorAdjustment(40, 30, 20, 15, 10));
        Prefs.saveProfile(app, profile);

        HomeActivity activity = Host.startHome(null);

        assertColors(profile.getColorAdjustment(), bars(activity));
        assertFalse(activity.getActivatorSwitch().isChecked());
        assertEquals("Default", activity.getTitle().toString());
        assertEquals(5, ((Spinner) activity.findViewById(R.id.language_selector_phone)).getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.schedule_activation).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_buy).getVisibility());
        assertEquals("Colour Filter 1.5.4 ", ((Button) activity.findViewById(R.id.about_text)).getText().toString());
    }

    /**
     * Pressing the red bar at half its width raises red above 100, updates the pending schedule,
     * turns the switch on and sends an overlay start carrying the new red; the stored red stays 0
     * until the bar is released.
     */
    @Test
    public void draggingABarTurnsTheFilterOnAndSavesTheDefaultProfileOnRelease() {
        HomeActivity activity = Host.startHome(null);
        SeekBar red = activity.findViewById(R.id.seekBarR);
        Host.press(red, 0.5f);
        int red1 = red.getProgress();
        assertTrue(red1 > 100);
        assertEquals(red1, activity.getPendingSchedule().getColorAdjustment().getRed());
        assertTrue(activity.getActivatorSwitch().isChecked());
        // valueR defaults to -1 here, so a start intent without the extra fails the check.
        assertEquals(red1, Host.nextOverlayStart().getIntExtra("valueR", -1));
        assertEquals(0, Prefs.getColorR(app));

        Host.release(red, 0.5f);
        assertEquals(red1, Prefs.getColorR(app));
    }

    /**
     * With a schedule covering now and schedules active, the title is the schedule's. Dragging
     * green writes it into that schedule's database row and shows a snackbar, while the default
     * profile's green stays 0.
     */
    @Test
    public void releasingABarUpdatesThePendingScheduleWithASnackbar() {
        ScheduleItem work = Host.storeSchedule("Work", Host.nowPlus(-60), Host.nowPlus(60), new ColorAdjustment(10, 20, 30, 0, 0));
        Prefs.setScheduleActivity(app, true);
        HomeActivity activity = Host.startHome(null);
        assertEquals("Work", activity.getTitle().toString());

        Host.drag(activity.findViewById(R.id.seekBarG), 0.25f);

        int green = progress(activity, R.id.seekBarG);
        assertEquals(green, new ScheduleDbHelper(app).getScheduleById(work.getId()).getColorAdjustment().getGreen());
        assertTrue(Host.shows(activity.getWindow().getDecorView(), "Work was updated"));
        assertEquals(0, Prefs.getColorG(app));
    }

    /**
     * The first click sets the active flag and queues a start, which is run through the service.
     * The second click clears the flag and stops OverlayService.
     */
    @Test
    public void theActivatorStartsAndStopsTheOverlay() {
        HomeActivity activity = Host.startHome(null);
        activity.getActivatorSwitch().performClick();
        assertTrue(Prefs.isAppActive(app));
        Host.runOverlayService(Host.nextOverlayStart());

        activity.getActivatorSwitch().performClick();
        assertFalse(Prefs.isAppActive(app));
        assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * With the permission denied, the switch starts no service. The dialog's button opens the
     * overlay settings for the app's package under the permission request code, and a RESULT_OK
     * return after the permission is granted leads to an overlay start.
     */
    @Test
    public void withoutThePermissionTheActivatorAsksForItAndAppliesOnReturn() {
        Host.denyOverlayPermission();
        HomeActivity activity = Host.startHome(null);
        activity.getActivatorSwitch().performClick();
        assertNull(shadowOf(app).getNextStartedService());

        Host.click(Host.dialog(), R.id.btn_overlay_permission);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        assertEquals("package:osg.halfcycle.cC", settings.intent.getDataString());
        assertEquals(Prefs.OVERLAY_PERMISSION_REQUEST_CODE, settings.requestCode);

        Host.allowOverlayPermission();
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        Host.idle();
        // This call is the final check: after the result it reads the overlay start that should
        // now be queued.
        Host.nextOverlayStart();
    }

    /**
     * The presets button starts PresentsPickerActivity for a result. The candle item finishes the
     * picker, and its result is handed back to the home activity by hand because Robolectric does
     * not deliver it.
     */
    @Test
    public void aPresetGoesToTheBarsAndIsSavedAndATapBesideCancels() {
        HomeActivity activity = Host.startHome(null);
        activity.findViewById(R.id.presents_btn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Prefs.REQUEST_PRESETS, request.requestCode);
        PresentsPickerActivity picker = Robolectric.buildActivity(PresentsPickerActivity.class, request.intent).setup().get();
        picker.findViewById(R.id.item_candle).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The candle preset's expected values, which must reach both the bars and the saved
        // default profile.
        ColorAdjustment candle = new ColorAdjustment(165, 38, 11, 10, 37);
        assertColors(candle, bars(activity));
        assertColors(candle, Prefs.loadProfile(app).getColorAdjustment());

        // A second picker built from the same intent ends as RESULT_CANCELED when the area outside
        // its items is clicked.
        PresentsPickerActivity second = Robolectric.buildActivity(PresentsPickerActivity.class, request.intent).setup().get();
        second.findViewById(R.id.content_home).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(second).getResultCode());
    }

    /**
     * The about link opens a dialog showing the version, and its dismiss button closes it.
     */
    @Test
    public void aboutShowsTheVersionUntilDismissed() {
        HomeActivity activity = Host.startHome(null);
        activity.findViewById(R.id.about_text).performClick();
        Dialog about = Host.dialog();
        assertEquals("Version 1.5.4", ((TextView) about.findViewById(R.id.version)).getText().toString());
        Host.click(about, R.id.btn_dismiss);
        assertFalse(about.isShowing());
    }

    /**
     * After the translucent effect is turned on, the background is hidden while the blue bar is
     * pressed and shown again on release.
     */
    @Test
    public void translucentEffectHidesTheBackgroundWhileABarIsDragged() {
        HomeActivity activity = Host.startHome(null);
        activity.findViewById(R.id.translucent_effect_activator).performClick();
        assertTrue(Prefs.isTranslucentEffect(app));
        SeekBar blue = activity.findViewById(R.id.seekBarB);
        Host.press(blue, 0.3f);
        assertEquals(View.GONE, activity.findViewById(R.id.app_background).getVisibility());
        Host.release(blue, 0.3f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.app_background).getVisibility());
    }

    /**
     * The ACTIVATE action finishes the activity at once and toggles the overlay: the first launch
     * starts it, a normal launch leaves it running, and a second ACTIVATE stops OverlayService.
     */
    @Test
    public void launchActionActivateTogglesTheOverlayAndFinishes() {
        ScheduleItem profile = new ScheduleItem();
        profile.setColorAdjustment(new ColorAdjustment(70, 0, 0, 0, 0));
        Prefs.saveProfile(app, profile);
        HomeActivity activity = Host.startHome(new Intent(HomeActivityBase.LaunchAction.ACTIVATE.name()));
        assertTrue(activity.isFinishing());
        Host.runOverlayService(Host.nextOverlayStart());
        assertTrue(Prefs.isServiceActivity(app));
        // a normal opening leaves the overlay that ACTIVATE started running
        Host.startHome(null);
        assertNull(shadowOf(app).getNextStoppedService());

        HomeActivity again = Host.startHome(new Intent(HomeActivityBase.LaunchAction.ACTIVATE.name()));
        assertTrue(again.isFinishing());
        assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
