/*
 * Events become origin:name strings beside their bundles; user properties keep each name's last
 * value, dropping origin.
 */
package com.google.android.gms.measurement;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the measurement service (no analytics server here): keeps what it is sent.
 */
public class AppMeasurement {
    public boolean dataCollectionEnabled;
    public final List<String> events = new ArrayList<>();
    public final List<Bundle> eventParams = new ArrayList<>();
    public final Map<String, Object> userProperties = new HashMap<>();

    public AppMeasurement(boolean dataCollectionEnabled) {
        this.dataCollectionEnabled = dataCollectionEnabled;
    }

    public void zzd(boolean enabled) {
        dataCollectionEnabled = enabled;
    }

    public void logEventInternal(String origin, String name, Bundle params) {
        events.add(origin + ":" + name);
        eventParams.add(params);
    }

    public void setUserPropertyInternal(String origin, String name, Object value) {
        userProperties.put(name, value);
    }
}
