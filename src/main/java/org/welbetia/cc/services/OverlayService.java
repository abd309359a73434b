/*
 * An accessibility service draws a full-screen, non-touchable overlay with three layers (color,
 * brightness, contrast) and colors them from a ScheduleItem carried in intent extras. Start
 * commands and matching broadcasts both go through handleColorUpdate. That method marks the
 * service active in Prefs, rebuilds the foreground notification and recolors the layers. The
 * overlay root is inflated once and its layers are looked up lazily and cached, so every call
 * works on the same views. The view is re-added on configuration change and removed in onDestroy.
 * The static instance is set only in onStartCommand, so getInstance returns null until the first
 * start command.
 */
package org.welbetia.cc.services;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.accessibility.AccessibilityEvent;

import org.welbetia.cc.application.ApplicationBase;
import org.welbetia.cc.config.PrefKey;
import org.welbetia.cc.config.Prefs;
import org.welbetia.cc.config.ProfileType;
import org.welbetia.cc.model.ColorAdjustment;
import org.welbetia.cc.model.ScheduleItem;
import org.welbetia.cc.support.DeviceUtils;
import org.welbetia.cc.support.Logger;
import org.welbetia.cc.support.NotificationHelper;
import org.welbetia.cc.support.StringUtils;

import osg.halfcycle.cC.R;

public class OverlayService extends AccessibilityService {

    private static String LOG_TAG = "ColorCalibrator";

    /**
     * Reused for every startForeground call, so each update replaces the one ongoing notification
     * instead of adding another.
     */
    private static int FOREGROUND_NOTIFICATION_ID = 1005051;

    public static String COMPONENT_NAME = "org.welbetia.cc/.services.OverlayService";

    /**
     * Root inflated once by getOverlayView; the three cached layer views below are its children.
     */
    private View overlayView;
    private View colorLayerView;
    private View brightnessLayerView;
    private View contrastLayerView;

    /**
     * Assigned in onStartCommand, so it stays null until the service has received a start command.
     */
    private static OverlayService instance;

    public static OverlayService getInstance() {
        return instance;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Not used
    }

    /**
     * Re-adds the overlay view when the configuration changes
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // The view has to be removed before it is added again, because adding a view that is
            // already attached throws. Any failure goes to the crash reporter instead of crashing
            // the service.
            getWindowManager().removeViewImmediate(getOverlayView());
            addOverlayView();
        } catch (Exception e) {
            ((ApplicationBase) getApplication()).getCrashReporter().logException(e);
        }
    }

    /**
     * The preference write and the view removal share one try, so a failure in the write skips the
     * removal. Any failure, such as removing a view that was never attached, is swallowed so that
     * receiver cleanup and super.onDestroy still run.
     */
    @Override
    public void onDestroy() {
        Logger.logDebug(LOG_TAG, "Received onDestroy ");
        try {
            Prefs.setServiceActivity(getApplicationContext(), false);
            getWindowManager().removeView(getOverlayView());
        } catch (Exception e) {
        }

        // Cleanup broadcast receiver
        unregisterColorReceiver();
        Logger.logDebug(LOG_TAG, "Unset broadcast receiver for overlay service");
        super.onDestroy();
    }

    @Override
    public void onInterrupt() {
        // Not used
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        Logger.logDebug(LOG_TAG, "Received onStartCommand " + intent);
        // Runs on every start command, so the receiver registration runs again on each call; the
        // overlay view is added only while it is not attached, since adding it twice throws.
        instance = this;
        registerColorReceiver();
        if (getOverlayView().getParent() == null) {
            addOverlayView();
        }

        // Apply color adjustment
        handleColorUpdate(intent);

        // START_STICKY asks the system to recreate the service after it is killed; the intent may
        // then be null, which handleColorUpdate ignores.
        return START_STICKY;
    }

    /**
     * A null item leaves the current layer colors unchanged; otherwise each layer gets exactly one
     * color from the item's ColorAdjustment.
     */
    private void applyColors(ScheduleItem item) {
        if (item == null) return;

        ColorAdjustment c = item.getColorAdjustment();
        getColorLayer().setBackgroundColor(c.getGrayscaleColor());
        getBrightnessLayer().setBackgroundColor(c.getBrightnessOverlayColor());
        getContrastLayer().setBackgroundColor(c.getContrastOverlayColor());
    }

    /**
     * Three cases pick the text: a placeholder item, a non-default mode showing the scheduled
     * label with start and end as HH:mm, and the default always-active profile. Calling
     * startForeground again replaces the existing notification.
     */
    private void updateNotification(ScheduleItem activeItem) {
        if (activeItem == null) return;

        String content = "";
        // A placeholder (id -1, scheduled mode and no title) says there is no active schedule.
        if (isPlaceholder(activeItem)) {
            content = String.format("%s, %s", "No active schedule", "Create new");
        } else if (!activeItem.getMode().isSystemDefault()) {
            String startTime = activeItem.getStartTime().toHHmmString();
            String endTime = activeItem.getEndTime().toHHmmString();
            content = String.format("%s, %s - %s", getResources().getString(R.string.label_scheduled), startTime, endTime);
        } else {
            content = String.format("%s, %s", "Default", "Always Active");
        }
        String title = getResources().getString(R.string.app_name);
        Notification n = NotificationHelper.buildNotification(getApplicationContext(), title, content);
        startForeground(FOREGROUND_NOTIFICATION_ID, n);
    }

    /**
     * All three conditions must hold. A scheduled item with id -1 but a non-empty title counts as
     * a real schedule.
     */
    private boolean isPlaceholder(ScheduleItem activeItem) {
        return activeItem.getId() == -1 &&
                activeItem.getMode() == ProfileType.SCHEDULED_ITEM
                && StringUtils.isEmpty(activeItem.getTitle());
    }

    private void addOverlayView() {
        int layoutParamsType;
        // From Oreo on, overlay windows must use TYPE_APPLICATION_OVERLAY; older releases use the
        // system overlay type.
        if (DeviceUtils.isOreoOrNewer()) {
            layoutParamsType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParamsType = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        }
        // The flags keep the window from taking focus or touches, so input passes through to the
        // apps below, and let it be laid out beyond the screen bounds.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                layoutParamsType,
                LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_HARDWARE_ACCELERATED,
                PixelFormat.TRANSLUCENT);
        Point screenSize = DeviceUtils.getScreenSize(getWindowManager().getDefaultDisplay());
        // The window is made larger than the display in both directions: a 1080x1920 screen gives
        // a 1400x2240 overlay, which FLAG_LAYOUT_NO_LIMITS allows.
        final int CHROME_TOOLBAR_OFFSET = 320;
        params.height = screenSize.y + CHROME_TOOLBAR_OFFSET;
        params.width = screenSize.x + CHROME_TOOLBAR_OFFSET;

        // Adding a view that is already attached throws, which is why callers check the parent or
        // remove the view first.
        getWindowManager().addView(getOverlayView(), params);
        Logger.logDebug(LOG_TAG, "Adding overlay view");
    }

    private WindowManager getWindowManager() {
        return (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Receives color update broadcasts
     */
    private BroadcastReceiver colorUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logDebug(LOG_TAG, "Received broadcast for overlay services " + intent.toString());
            // Only the color-update action is acted on, through the same path a start command
            // takes.
            if (intent != null && intent.getAction().equals(PrefKey.OVERLAY_COLOR_UPDATE_BROADCAST.getValue())) {
                handleColorUpdate(intent);
            }
        }
    };

    private void registerColorReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PrefKey.OVERLAY_COLOR_UPDATE_BROADCAST.getValue());
        // On API 33 and above the receiver is registered as not exported, so broadcasts from other
        // apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(colorUpdateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(colorUpdateReceiver, intentFilter);
        }
    }

    private void unregisterColorReceiver() {
        // The receiver field is always non-null, so this call runs even if registration never
        // happened; unregistering then throws, which must not stop onDestroy.
        if (colorUpdateReceiver != null) {
            try {
                unregisterReceiver(colorUpdateReceiver);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    /**
     * Public so the color path can be driven directly. The order is: mark the service active,
     * rebuild the item from the extras, update the notification, then recolor. A null item from
     * fromBundle makes both later steps no-ops.
     */
    public void handleColorUpdate(Intent intent) {
        if (intent == null) return;
        Prefs.setServiceActivity(getApplicationContext(), true);
        Bundle extras = intent.getExtras();
        ScheduleItem activeItem = ScheduleItem.fromBundle(extras);
        updateNotification(activeItem);

        // Perform a color update
        applyColors(activeItem);
    }

    /**
     * Lazily inflated overlay root view
     */
    public View getOverlayView() {
        if (overlayView == null) {
            LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the window layout params come only from
            // addOverlayView.
            overlayView = inflater.inflate(R.layout.overlay_layout, null);
        }
        return overlayView;
    }

    /**
     * Primary layer for all color adjustments
     */
    public View getColorLayer() {
        // Cached after the first lookup; this stays valid because the overlay root is never
        // replaced once inflated.
        if (colorLayerView == null) {
            colorLayerView = getOverlayView().findViewById(R.id.colorLayer);
        }
        return colorLayerView;
    }

    /**
     * Brightness layer of the overlay
     */
    public View getBrightnessLayer() {
        if (brightnessLayerView == null) {
            brightnessLayerView = getOverlayView().findViewById(R.id.brightnessLayer);
        }
        return brightnessLayerView;
    }

    /**
     * Contrast layer of the overlay
     */
    public View getContrastLayer() {
        if (contrastLayerView == null) {
            contrastLayerView = getOverlayView().findViewById(R.id.contrastLayer);
        }
        return contrastLayerView;
    }
}
