/*
 * A clock time of hour and minute. It can be built from numbers, from another TimeOfDay, from an
 * Integer via StringUtils.formatTime, or from an "HH:mm" or "HHmm" string. It gives back an HHmm
 * integer and string and works out the next Calendar moment at which the time occurs.
 */
package org.welbetia.cc.model;

import java.util.Calendar;

import org.welbetia.cc.support.StringUtils;

public class TimeOfDay {
    private int hour;
    private int minute;

    public TimeOfDay(int hour, int minute) {
        this.setHour(hour);
        this.setMinute(minute);
    }

    /**
     * Only a TimeOfDay or an Integer is accepted; any other type throws IllegalStateException.
     */
    public TimeOfDay(Object time) {
        if (time instanceof TimeOfDay) {
            TimeOfDay targetTime = (TimeOfDay) time;
            this.setHour(targetTime.getHour());
            this.setMinute(targetTime.getMinute());
        } else if (time instanceof Integer) {
            Integer argTime = (Integer) time;
            String HHmm_String = StringUtils.formatTime(argTime);
            parseHHmm(HHmm_String);
        } else {
            throw new IllegalStateException("Invalid time object provided");
        }
    }

    public TimeOfDay(String HHMM_Text) {
        parseHHmm(HHMM_Text);
    }

    /**
     * Two-digit hour and minute positions are required. "07:30" reads characters 0–1 and 3–4,
     * while "0730" reads 0–1 and 2–3, both giving 7 and 30. Shorter text throws
     * StringIndexOutOfBoundsException.
     */
    private void parseHHmm(String HHMM_Text) {
        int hr = 0;
        int min = 0;
        if (HHMM_Text == null) {
            throw new IllegalStateException("TimeModel HHMM_Text was null");
        }
        if (HHMM_Text.contains(":")) {
            hr = Integer.parseInt(HHMM_Text.substring(0, 2));
            min = Integer.parseInt(HHMM_Text.substring(3, 5));
        } else {
            hr = Integer.parseInt(HHMM_Text.substring(0, 2));
            min = Integer.parseInt(HHMM_Text.substring(2, 4));
        }
        this.setHour(hr);
        this.setMinute(min);
    }

    public String toHHmmString() {
        return StringUtils.formatTime(this.getHhmm());
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    /**
     * Packs the time as hour*100+minute, so 07:30 becomes 730.
     */
    public int getHhmm() {
        return (this.hour * 100 + this.minute);
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    /**
     * Sets today's date to this time with seconds at zero, then moves it to tomorrow if that
     * moment has already passed. For example, 06:00 asked at 08:00 gives 06:00 tomorrow.
     */
    public Calendar nextOccurrence() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, this.getHour());
        calendar.set(Calendar.MINUTE, this.getMinute());
        calendar.set(Calendar.SECOND, 0);
        long calMillis = calendar.getTimeInMillis();
        long nowMillis = System.currentTimeMillis();
        if (calMillis < nowMillis) {
            calendar.add(Calendar.DATE, 1);
        }
        return calendar;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }
}
