/*
 * Typed getters and setters over the app's stored settings, each going through PrefsHelper with a
 * PrefKey and, on reads, a fixed default. Colors, brightness, contrast and the overlay id read
 * back as 0 when unset, and flags read back as false. The language defaults to "en" and the rated
 * counter to DEFAULT_RATED_COUNTER. saveProfile and loadProfile pair up to store and rebuild the
 * active profile from those same keys. The class also holds shared integer values.
 */
package org.welbetia.cc.config;

import android.content.Context;

import org.welbetia.cc.model.ColorAdjustment;
import org.welbetia.cc.model.ScheduleItem;
import org.welbetia.cc.support.PrefsHelper;

public class Prefs {

    /**
     * These are plain public static fields, not preferences, so they aren't persisted.
     */
    public static int OVERLAY_PERMISSION_REQUEST_CODE = 50;
    public static int REQUEST_PAYMENT_SCHEDULE = 101;
    public static int REQUEST_PRESETS = 100;
    public static int MAX_OVERLAY_ALPHA = 200;
    public static int REQUEST_PAYMENT = 300;

    /**
     * Fallback for getRatedCounter when no counter has been stored, so a fresh install reads 5.
     */
    public static int DEFAULT_RATED_COUNTER = 5;

    /**
     * Returns "en" when no language has been saved, and Languages.indexOf maps that to position 0.
     */
    public static String getLanguage(Context context) {
        return PrefsHelper.getPrefString(context, PrefKey.KEY_APPLICATION_LANGUAGE, "en");
    }

    public static void setRatedCounter(Context context, int counter) {
        PrefsHelper.setPrefInt(context, PrefKey.KEY_APPLICATION_RATED_COUNTER, counter);
    }

    public static void setLanguage(Context context, String locale) {
        PrefsHelper.setPrefString(context, PrefKey.KEY_APPLICATION_LANGUAGE, locale);
    }

    /**
     * Stores only the id and the five color values; the title, the start and end times and the
     * mode are not written, so loadProfile can't restore them. The profile's ColorAdjustment must
     * be non-null.
     */
    public static void saveProfile(Context context, ScheduleItem profile) {
        setOverlayId(context, profile.getId());

        ColorAdjustment colorAdjustment = profile.getColorAdjustment();
        setColorR(context, colorAdjustment.getRed());
        setColorG(context, colorAdjustment.getGreen());
        setColorB(context, colorAdjustment.getBlue());
        setColorBrightness(context, colorAdjustment.getBrightness());
        setColorContrast(context, colorAdjustment.getContrast());
    }

    /**
     * accept is stored as the rated flag that isRated reads back.
     */
    public static void setRated(Context context, boolean accept) {
        PrefsHelper.setPrefBoolean(context, PrefKey.KEY_APPLICATION_RATED_FLAG, accept);
    }

    public static void setOverlayId(Context context, int id) {
        PrefsHelper.setPrefInt(context, PrefKey.KEY_OVERLAY_ID, id);
    }

    public static void setTranslucentEffect(Context context, boolean enable) {
        PrefsHelper.setPrefBoolean(context, PrefKey.KEY_TRANSLUCENT_EFFECT, enable);
    }

    public static boolean isRated(Context context) {
        return PrefsHelper.getPrefBoolean(context, PrefKey.KEY_APPLICATION_RATED_FLAG, false);
    }

    public static int getRatedCounter(Context context) {
        return PrefsHelper.getPrefInt(context, PrefKey.KEY_APPLICATION_RATED_COUNTER, DEFAULT_RATED_COUNTER);
    }


    public static void setColorR(Context context, int value) {
        PrefsHelper.setPrefInt(context, PrefKey.KEY_COLOR_R, value);
    }

    public static void setAppActive(Context context, boolean isActive) {
        PrefsHelper.setPrefBoolean(context, PrefKey.APP_ACTIVE, isActive);
    }

    public static void setColorG(Context context, int value) {
        PrefsHelper.setPrefInt(context, PrefKey.KEY_COLOR_G, value);
    }

    public static void setServiceActivity(Context context, boolean isActive) {
        PrefsHelper.setPrefBoolean(context, PrefKey.OVERLAY_SERVICE_ACTIVITY, isActive);
    }

    public static boolean isTranslucentEffect(Context context) {
        return PrefsHelper.getPrefBoolean(context, PrefKey.KEY_TRANSLUCENT_EFFECT, false);
    }

    /**
     * Returns 0 when no overlay id is saved, which is also the id loadProfile gives a fresh
     * profile.
     */
    public static int getOverlayId(Context context) {
        return PrefsHelper.getPrefInt(context, PrefKey.KEY_OVERLAY_ID, 0);
    }

    public static void setColorB(Context context, int value) {
        PrefsHelper.setPrefInt(context, PrefKey.KEY_COLOR_B, value);
    }

    public static void setScheduleActivity(Context context, boolean isActive) {
        PrefsHelper.setPrefBoolean(context, PrefKey.OVERLAY_SCHEDULE_ACTIVITY, isActive);
    }

    public static int getColorR(Context context) {
        return PrefsHelper.getPrefInt(context, PrefKey.KEY_COLOR_R, 0);
    }

    public static void setColorContrast(Context context, int value) {
        PrefsHelper.setPrefInt(context, PrefKey.KEY_COLOR_CONTRAST, value);
    }

    public static void setLicensed(Context context, boolean license) {
        PrefsHelper.setPrefBoolean(context, PrefKey.KEY_LICENSE, license);
    }

    public static int getColorG(Context context) {
        return PrefsHelper.getPrefInt(context, PrefKey.KEY_COLOR_G, 0);
    }

    public static void setColorBrightness(Context context, int value) {
        PrefsHelper.setPrefInt(context, PrefKey.KEY_COLOR_BRIGHTNESS, value);
    }


    public static int getColorB(Context context) {
        return PrefsHelper.getPrefInt(context, PrefKey.KEY_COLOR_B, 0);
    }

    public static int getColorContrast(Context context) {
        return PrefsHelper.getPrefInt(context, PrefKey.KEY_COLOR_CONTRAST, 0);
    }

    public static int getColorBrightness(Context context) {
        return PrefsHelper.getPrefInt(context, PrefKey.KEY_COLOR_BRIGHTNESS, 0);
    }

    /**
     * Each flag here and below defaults to false, so it reads as off until first set.
     */
    public static boolean isAppActive(Context context) {
        return PrefsHelper.getPrefBoolean(context, PrefKey.APP_ACTIVE, false);
    }

    public static boolean isServiceActivity(Context context) {
        return PrefsHelper.getPrefBoolean(context, PrefKey.OVERLAY_SERVICE_ACTIVITY, false);
    }

    public static boolean isScheduleActivity(Context context) {
        return PrefsHelper.getPrefBoolean(context, PrefKey.OVERLAY_SCHEDULE_ACTIVITY, false);
    }

    public static boolean isLicensed(Context context) {
        return PrefsHelper.getPrefBoolean(context, PrefKey.KEY_LICENSE, false);
    }

    /**
     * Rebuilds a profile from the keys saveProfile writes and marks it SYSTEM_DEFAULT, whatever
     * mode it was saved from. Other fields keep the values a new ScheduleItem starts with. On a
     * fresh install this gives id 0, with red, green, blue, brightness and contrast all 0.
     */
    public static ScheduleItem loadProfile(Context context) {
        ColorAdjustment adjustment = new ColorAdjustment();
        adjustment.setRed(getColorR(context));
        adjustment.setGreen(getColorG(context));
        adjustment.setBlue(getColorB(context));
        adjustment.setBrightness(getColorBrightness(context));
        adjustment.setContrast(getColorContrast(context));

        ScheduleItem profile = new ScheduleItem();
        profile.setId(getOverlayId(context));
        profile.setColorAdjustment(adjustment);
        profile.setMode(ProfileType.SYSTEM_DEFAULT);
        return profile;
    }

}
