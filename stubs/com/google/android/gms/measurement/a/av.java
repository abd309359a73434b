package com.google.android.gms.measurement.a;

import android.content.Context;

import com.google.android.gms.measurement.AppMeasurement;

/**
 * Stand-in for the measurement service's host: starts the service with the options'
 * data-collection flag (on when the options leave it out).
 */
public class av {
    private final AppMeasurement measurement;

    private av(AppMeasurement measurement) {
        this.measurement = measurement;
    }

    public static av a(Context context, l options) {
        return new av(new AppMeasurement(options.options.getBoolean("dataCollectionDefaultEnabled", true)));
    }

    public AppMeasurement i() {
        return measurement;
    }
}
