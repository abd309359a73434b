/*
 * Robolectric tests that drive HomeActivity through the Host helper and check behaviour that
 * outlasts one screen. A language picked after a real touch is saved only after a delay, and the
 * activity then restarts in it. Back presses lead to a rating dialog whose buttons set the rated
 * flag, finish the activity or open the store. On a tablet the drawer's lock mode is changed on a
 * timer. The tests advance the main looper with Host.idle or Host.idleFor so that delayed work has
 * run before they assert.
 */
package org.welbetia.cc.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.widget.Spinner;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.welbetia.cc.Host;
import org.welbetia.cc.application.ApplicationBase;
import org.welbetia.cc.config.Prefs;

import osg.halfcycle.cC.R;

/** Jobs that meet the host: language and restart, rating on back, the drawer's lock. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityHostTest {
    /**
     * The application context that every Prefs read and write in these tests goes through.
     */
    final Application app = Host.app();

    /**
     * A selection counts only after a touch on the spinner: a dialog appears at once, the new
     * language "bn" is stored about three seconds later, and the activity finishes and restarts in
     * it.
     */
    @Test
    public void choosingALanguageAfterATouchRestartsInIt() {
        HomeActivity activity = Host.startHome(null);
        Spinner languages = activity.findViewById(R.id.language_selector_phone);
        long t = SystemClock.uptimeMillis();
        // A down and an up event at (5, 5), 50 ms apart, make the following setSelection a user
        // choice; aSelectionWithoutATouchDoesNotRestart shows that setSelection alone does
        // nothing.
        languages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        languages.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        languages.setSelection(1);
        Host.idle();
        // Just after the selection the dialog is up but the stored language is still "en", so the
        // save is deferred rather than done in the selection callback.
        assertTrue(Host.dialog().isShowing());
        assertEquals("en", Prefs.getLanguage(app));

        // Three seconds of looper time run the deferred step: the language is saved, the activity
        // finishes and a HomeActivity intent is queued.
        Host.idleFor(Duration.ofSeconds(3));
        assertEquals("bn", Prefs.getLanguage(app));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        // The restart intent from the finishing activity is used to build the new one, whose first
        // locale must already be "bn".
        HomeActivity restarted = Robolectric.buildActivity(HomeActivity.class, restart).setup().get();
        assertEquals("bn", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // the process starting anew attaches the application again: the chosen language stands
        ReflectionHelpers.callInstanceMethod(new ApplicationBase(), "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, app.getBaseContext()));
        // A HomeActivity started after the application is attached again must still use the saved
        // language.
        HomeActivity reopened = Host.startHome(null);
        assertEquals("bn", reopened.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /**
     * Without a touch first, setSelection(2) followed by the same three-second wait leaves the
     * language at "en" and the activity running.
     */
    @Test
    public void aSelectionWithoutATouchDoesNotRestart() {
        HomeActivity activity = Host.startHome(null);
        ((Spinner) activity.findViewById(R.id.language_selector_phone)).setSelection(2);
        Host.idleFor(Duration.ofSeconds(3));
        assertEquals("en", Prefs.getLanguage(app));
        assertFalse(activity.isFinishing());
    }

    /**
     * With the counter at its default, the fifth back press on a fresh home screen shows the
     * rating dialog, and its rate button sets the rated flag and opens the store page for the
     * app's package.
     */
    @Test
    public void backCountsDownToTheRateDialog() {
        HomeActivity activity = Host.startHome(null);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // with the drawer open, back closes it and does not count
        activity.onBackPressed();
        // Closing the open drawer neither finishes the activity nor changes the counter.
        assertFalse(activity.isFinishing());
        assertEquals(Prefs.DEFAULT_RATED_COUNTER, Prefs.getRatedCounter(app));

        // Each back press here is on a new activity, so the counter carries over in Prefs and not
        // in the activity.
        for (int i = 0; i < 4; i++) {
            Host.startHome(null).onBackPressed();
        }
        HomeActivity fifth = Host.startHome(null);
        fifth.onBackPressed();
        Host.click(Host.dialog(), R.id.btn_rate);
        assertTrue(Prefs.isRated(app));
        assertEquals("market://details?id=osg.halfcycle.cC", shadowOf(fifth).getNextStartedActivity().getDataString());
    }

    /**
     * The counter is set to 1, so the first back press shows the dialog. Rate-later finishes the
     * activity without marking it rated; cancel marks it rated and keeps the activity open.
     */
    @Test
    public void rateLaterFinishesAndCancelMarksRated() {
        Prefs.setRatedCounter(app, 1);
        HomeActivity later = Host.startHome(null);
        later.onBackPressed();
        Host.click(Host.dialog(), R.id.btn_rate_later);
        assertTrue(later.isFinishing());
        assertFalse(Prefs.isRated(app));

        Prefs.setRatedCounter(app, 1);
        HomeActivity cancel = Host.startHome(null);
        cancel.onBackPressed();
        Host.click(Host.dialog(), R.id.btn_cancel);
        assertTrue(Prefs.isRated(app));
        assertFalse(cancel.isFinishing());
    }

    /**
     * On a tablet the drawer is forced back to unlocked in portrait. After a switch to landscape
     * it is still unlocked at one second and locked closed at two, so the lock is applied with a
     * delay.
     */
    @Test
    @Config(qualifiers = "sw600dp-port")
    public void onATabletTheDrawerLocksClosedInLandscape() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        DrawerLayout drawer = controller.get().findViewById(R.id.drawer_layout);
        // The drawer is locked open first, so that an unlocked mode two seconds later shows the
        // activity reset it.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        Host.idleFor(Duration.ofSeconds(2));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        Host.idleFor(Duration.ofSeconds(1));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        Host.idleFor(Duration.ofSeconds(1));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
    }

    /**
     * On the default phone configuration, two seconds after start the activity has requested no
     * orientation and left the drawer unlocked.
     */
    @Test
    public void anOreoPhoneKeepsItsOrientationAndDrawer() {
        HomeActivity activity = Host.startHome(null);
        Host.idleFor(Duration.ofSeconds(2));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED,
                ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START));
    }
}
