/*
 * A base activity that only applies or starts the colour overlay once the draw-over-other-apps
 * permission is granted. Without that permission it shows a prompt that sends the user to the
 * system settings screen, and onActivityResult checks the permission again when the user returns.
 * Between onResume and onPause it listens for the overlay-service-start broadcast and records
 * whether it is in the foreground. It also holds the current and pending ScheduleItem, a lazily
 * created ScheduleDbHelper, and a countdown that decides when to offer the rate dialog.
 */
package org.welbetia.cc.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.welbetia.cc.application.ApplicationBase;
import org.welbetia.cc.config.PrefKey;
import org.welbetia.cc.config.Prefs;
import org.welbetia.cc.model.DialogButton;
import org.welbetia.cc.model.Result;
import org.welbetia.cc.model.ScheduleItem;
import org.welbetia.cc.support.DeviceUtils;
import org.welbetia.cc.support.Dialogs;
import org.welbetia.cc.support.ScheduleDbHelper;
import org.welbetia.cc.support.ScheduleUtils;

import osg.halfcycle.cC.R;

public class OverlayPermissionActivity extends AppCompatActivity {
    /**
     * Created on the first call to getActivityHelper and then reused for the life of this
     * activity.
     */
    private ScheduleDbHelper activityHelper;
    private boolean inForeground = false;
    /**
     * Set after the permission prompt is shown and cleared only when the settings request returns,
     * so repeated permission checks cannot stack prompts.
     */
    private boolean dialogShowing = false;
    private OverlayStartReceiver overlayReceiver;
    /**
     * Applied by onActivityResult once the permission is granted; if it was never set,
     * updateOverlay receives null.
     */
    private ScheduleItem pendingSchedule;
    private ScheduleItem schedule;

    /**
     * Each enable makes a new receiver. onResume and onPause pair the calls, which keeps them
     * balanced, because unregisterReceiver throws IllegalArgumentException for a receiver that is
     * not registered.
     */
    private void setOverlayReceiverEnabled(boolean enable) {
        if (enable) {
            overlayReceiver = new OverlayStartReceiver();
            IntentFilter filter = new IntentFilter(PrefKey.OVERLAY_SERVICE_START_BROADCAST.getValue());
            registerReceiver(overlayReceiver, filter);
        } else {
            unregisterReceiver(overlayReceiver);
        }
    }

    /**
     * Any broadcast matching the filter is forwarded to onOverlayServiceStarted on the main
     * thread.
     */
    private class OverlayStartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onOverlayServiceStarted();
        }
    }

    public void launchForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /**
     * Recolours the overlay only when the permission is held; otherwise it shows the prompt and
     * the schedule is not applied.
     */
    public void updateOverlay(ScheduleItem schedule) {
        if (!DeviceUtils.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
        } else {
            getApplicationBase().updateOverlayColor(schedule);
        }
    }

    /**
     * An empty hook for subclasses that need to react once the overlay service reports it has
     * started.
     */
    public void onOverlayServiceStarted() {
    }

    public void setInForeground(boolean b) {
        inForeground = b;
    }

    /**
     * Returns false at once when the permission is missing; otherwise returns whatever the
     * application's startOverlay reports.
     */
    protected boolean tryStartOverlay(ScheduleItem s) {
        if (!DeviceUtils.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
            return false;
        }
        return getApplicationBase().startOverlay(s);
    }

    /**
     * Returns false when the schedule does not conflict with the current time; otherwise it stops
     * the overlay and returns the result of that stop.
     */
    protected boolean validateSchedule(ScheduleItem schedule) {
        if (!ScheduleUtils.conflictsWithNow(schedule)) {
            return false;
        }
        return getApplicationBase().stopOverlay();
    }

    public void setPendingSchedule(ScheduleItem schedule) {
        pendingSchedule = schedule;
    }

    public void setSchedule(ScheduleItem s) {
        schedule = s;
    }

    protected ApplicationBase getApplicationBase() {
        return ApplicationBase.getInstance();
    }

    protected boolean stopOverlayService() {
        return getApplicationBase().stopOverlay();
    }

    /**
     * The setup button opens the system overlay-permission screen, and onActivityResult handles
     * its return; the exit button closes this activity.
     */
    protected void showOverlayPermissionDialog() {
        if (dialogShowing) {
            return;
        }

        Dialogs.showPermissionPrompt(this,
                new DialogButton(R.string.action_setup, new DialogButton.ClickListener() {
                    @Override
                    public void onClick(View v, Result result) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        // The "package:" URI opens the settings screen for this app instead of the
                        // full list of apps.
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, Prefs.OVERLAY_PERMISSION_REQUEST_CODE);
                    }
                }),
                new DialogButton(R.string.action_exit, new DialogButton.ClickListener() {
                    @Override
                    public void onClick(View v, Result result) {
                        finish();
                    }
                })
        );
        dialogShowing = true;
    }

    /**
     * Counts down only while the app is not marked as rated. For example, a stored counter of 1
     * becomes 0, so the method returns true and the counter is reset to the default; a counter of
     * 3 is saved as 2 and the method returns false.
     */
    public boolean tickRateCounter() {
        boolean result = false;
        if (!Prefs.isRated(this)) {
            int counter = Prefs.getRatedCounter(this) - 1;
            Prefs.setRatedCounter(this, counter);
            if (counter == 0) {
                result = true;
                // Restart ratings counter
                Prefs.setRatedCounter(this, Prefs.DEFAULT_RATED_COUNTER);
            }
        }
        return result;
    }

    /**
     * The "now" button marks the app as rated and opens the store. "Later" only closes the
     * activity, so the countdown keeps running. "Cancel" marks the app as rated, which stops
     * tickRateCounter from counting.
     */
    public void showRateDialog() {
        Dialogs.showRateDialog(this,
                new DialogButton(R.string.rate_dialog_btn_now, new DialogButton.ClickListener() {
                    @Override
                    public void onClick(View v, Result result) {
                        Prefs.setRated(getApplicationContext(), true);
                        DeviceUtils.openPlayStore(OverlayPermissionActivity.this);
                    }
                }),
                new DialogButton(R.string.rate_dialog_btn_later, new DialogButton.ClickListener() {
                    @Override
                    public void onClick(View v, Result result) {
                        finish();
                    }
                }),
                new DialogButton(R.string.rate_dialog_btn_cancel, new DialogButton.ClickListener() {
                    @Override
                    public void onClick(View v, Result result) {
                        Prefs.setRated(getApplicationContext(), true);
                    }
                })
        );
    }

    /**
     * Results for other request codes pass through to the superclass untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Prefs.OVERLAY_PERMISSION_REQUEST_CODE) {
            // This must be cleared before showOverlayPermissionDialog is called again, or that
            // method's guard would return without prompting.
            dialogShowing = false;
            if (DeviceUtils.canDrawOverlays(getApplicationContext())) {
                updateOverlay(this.getPendingSchedule());
            } else {
                showOverlayPermissionDialog();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.setOverlayReceiverEnabled(false);
        this.setInForeground(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.setOverlayReceiverEnabled(true);
        this.setInForeground(true);
    }

    public boolean isInForeground() {
        return inForeground;
    }

    public ScheduleDbHelper getActivityHelper() {
        if (activityHelper == null) {
            activityHelper = new ScheduleDbHelper(this);
        }
        return activityHelper;
    }

    public ScheduleItem getPendingSchedule() {
        return pendingSchedule;
    }

    public ScheduleItem getSchedule() {
        // Lazily creates an empty ScheduleItem, so callers never receive null.
        if (null == schedule) {
            schedule = new ScheduleItem();
        }
        return schedule;
    }
}
