/*
 * Holds the red, green and blue values plus contrast and brightness for the screen overlay, and
 * turns them into ARGB colours for overlay layers. It also converts to and from a Bundle under
 * fixed keys, which ScheduleItem merges into its own Bundle.
 */
package org.welbetia.cc.model;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.graphics.ColorUtils;

import org.welbetia.cc.config.Prefs;

public class ColorAdjustment {
    private int red = 0;
    private int green = 0;
    private int blue = 0;
    private int contrast = 0;
    private int brightness = 0;


    public ColorAdjustment() {
    }

    public ColorAdjustment(int r, int g, int b, int contrast, int brightness) {
        this.setRed(r);
        this.setGreen(g);
        this.setBlue(b);
        this.setContrast(contrast);
        this.setBrightness(brightness);
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so absent values become 0. A null bundle raises
     * an exception that is caught, and the method then returns null.
     */
    public static ColorAdjustment fromBundle(Bundle bundle) {
        try {
            ColorAdjustment adjustment = new ColorAdjustment();
            adjustment.setRed(bundle.getInt("valueR"));
            adjustment.setGreen(bundle.getInt("valueG"));
            adjustment.setBlue(bundle.getInt("valueB"));
            adjustment.setContrast(bundle.getInt("valueContrast"));
            adjustment.setBrightness(bundle.getInt("valueBrightness"));
            return adjustment;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getRed() {
        return red;
    }

    public void setRed(int red) {
        this.red = red;
    }

    public int getGreen() {
        return green;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public int getBlue() {
        return blue;
    }

    public void setBlue(int blue) {
        this.blue = blue;
    }

    /**
     * The alpha grows with the average channel value, scaled by MAX_OVERLAY_ALPHA per 100 and
     * capped at it. For example, 30, 60 and 90 average to 60, giving an alpha of 60% of
     * MAX_OVERLAY_ALPHA. setAlphaComponent rejects alpha outside 0–255.
     */
    public int getGrayscaleColor() {
        int avg = (this.getRed() + this.getGreen() + this.getBlue()) / 3;
        avg = Prefs.MAX_OVERLAY_ALPHA * avg / 100;
        if (avg > Prefs.MAX_OVERLAY_ALPHA) {
            avg = Prefs.MAX_OVERLAY_ALPHA;
        }
        return ColorUtils.setAlphaComponent(Color.rgb(this.getRed(),this.getGreen(),this.getBlue()), avg);
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
    }

    /**
     * Contrast is used directly as the alpha of a grey layer, so it must stay within 0–255.
     */
    public int getContrastOverlayColor() {
        return ColorUtils.setAlphaComponent(Color.GRAY, this.getContrast());
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    /**
     * Brightness is used directly as the alpha of a black layer, so higher values darken the
     * screen more.
     */
    public int getBrightnessOverlayColor() {
        return ColorUtils.setAlphaComponent(Color.BLACK, this.getBrightness());
    }

    /**
     * These keys must match those read by fromBundle.
     */
    public Bundle toBundle() {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("valueR", red);
            bundle.putInt("valueG", green);
            bundle.putInt("valueB", blue);
            bundle.putInt("valueContrast", contrast);
            bundle.putInt("valueBrightness", brightness);
            return bundle;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getContrast() {
        return contrast;
    }

    public int getBrightness() {
        return brightness;
    }
}
