/*
 * A profile or schedule: an id, a title, an enabled flag, a start and end TimeOfDay, a ProfileType
 * mode and a ColorAdjustment. It serialises to a flat Bundle and restores from one. The
 * ColorAdjustment keys and the "extras" mode code are always written, while the title, id and
 * times are written only for modes other than SYSTEM_DEFAULT. Any exception during conversion is
 * printed and turns into a null return.
 */
package org.welbetia.cc.model;

import android.os.Bundle;

import org.welbetia.cc.config.ProfileType;

public class ScheduleItem {
    private int id;
    private String title = "Default";
    private boolean enabled = false;
    private TimeOfDay startTime;
    private TimeOfDay endTime;
    private ProfileType mode = ProfileType.SYSTEM_DEFAULT;
    private ColorAdjustment colorAdjustment;

    public ScheduleItem() {
        this.setColorAdjustment(new ColorAdjustment());
    }

    /**
     * The mode is read first because it decides whether the schedule fields are present. A missing
     * start or end string makes TimeOfDay throw, and the catch then returns null for the whole
     * item.
     */
    public static ScheduleItem fromBundle(Bundle bundle) {
        try {
            ScheduleItem schedule = new ScheduleItem();
            schedule.setMode(ProfileType.fromCode(bundle.getInt("extras")));
            schedule.setColorAdjustment(ColorAdjustment.fromBundle(bundle));
            if (schedule.getMode().isScheduled()) {
                // This is a Schedule object
                schedule.setTitle(bundle.getString("schedule_title"));
                schedule.setId(bundle.getInt("schedule_id"));
                String tmpStart = bundle.getString("schedule_start");
                String tmpEnd = bundle.getString("schedule_end");
                schedule.setStartTime(new TimeOfDay(tmpStart));
                schedule.setEndTime(new TimeOfDay(tmpEnd));
            }
            return schedule;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * An id of -1 with times from 00:00 to 23:59 gives a disabled profile that covers the whole
     * day.
     */
    public static ScheduleItem createDefault(ProfileType profileType) {
        ScheduleItem schedule = new ScheduleItem();
        schedule.setId(-1);
        schedule.setTitle("");
        schedule.setMode(profileType);
        schedule.setEnabled(false);
        schedule.setColorAdjustment(new ColorAdjustment());
        schedule.setStartTime(new TimeOfDay("0000"));
        schedule.setEndTime(new TimeOfDay("2359"));
        return schedule;
    }

    /**
     * The colour-adjustment values are merged into the same Bundle as the mode and schedule
     * fields, so their key names must not clash. A null colorAdjustment, or a null start or end
     * time for a non-default mode, makes this return null.
     */
    public Bundle toBundle() {
        try {
            Bundle bundle = new Bundle();
            // Add CC Values
            bundle.putAll(this.colorAdjustment.toBundle());
            // Add Mode
            bundle.putInt("extras", this.mode.getCode());
            // Add Schedule Specific
            if (this.mode != ProfileType.SYSTEM_DEFAULT) {
                bundle.putString("schedule_title", this.title);
                bundle.putInt("schedule_id", this.id);
                bundle.putString("schedule_start", this.startTime.toHHmmString());
                bundle.putString("schedule_end", this.endTime.toHHmmString());
            }
            return bundle;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMode(ProfileType mode) {
        this.mode = mode;
    }

    public void setColorAdjustment(ColorAdjustment colorAdjustment) {
        this.colorAdjustment = colorAdjustment;
    }

    public void setStartTime(TimeOfDay time) {
        startTime = time;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }

    public void setEndTime(TimeOfDay time) {
        endTime = time;
    }

    public int getId() {
        return id;
    }

    public TimeOfDay getStartTime() {
        return startTime;
    }

    public TimeOfDay getEndTime() {
        return endTime;
    }

    /**
     * Lazily replaces a null adjustment, which can come from a failed ColorAdjustment.fromBundle,
     * with a zeroed one.
     */
    public ColorAdjustment getColorAdjustment() {
        if (null == colorAdjustment) {
            colorAdjustment = new ColorAdjustment();
        }
        return colorAdjustment;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ProfileType getMode() {
        return mode;
    }
}
