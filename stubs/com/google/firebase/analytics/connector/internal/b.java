package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the analytics connector's checks on what it is asked to log.
 */
public final class b {
    private static final List<String> ORIGINS = Arrays.asList("fcm", "fdl", "fiam");
    private static final List<String> RESERVED_PREFIXES = Arrays.asList("firebase_", "google_", "ga_");
    private static final int MAX_EVENT_NAME = 40;
    private static final int MAX_PROPERTY_NAME = 24;
    private static final int MAX_PARAMS = 25;
    private static final int MAX_TEXT_VALUE = 100;

    /**
     * The origin is one of the Firebase features allowed to log through the connector.
     */
    public static boolean a(String origin) {
        return origin != null && ORIGINS.contains(origin);
    }

    /**
     * The event name and every parameter name are valid and none is reserved.
     */
    public static boolean a(String name, Bundle params) {
        if (!validName(name, MAX_EVENT_NAME)) return false;
        for (String key : params.keySet()) {
            if (!validName(key, MAX_EVENT_NAME)) return false;
        }
        return true;
    }

    /**
     * An event of this origin stays within the parameter limits.
     */
    public static boolean a(String origin, String name, Bundle params) {
        if (params.size() > MAX_PARAMS) return false;
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value instanceof String && ((String) value).length() > MAX_TEXT_VALUE) return false;
        }
        return true;
    }

    /**
     * A user property name is valid and not reserved.
     */
    public static boolean a(String origin, String name) {
        return validName(name, MAX_PROPERTY_NAME);
    }

    private static boolean validName(String name, int maxLength) {
        if (name == null || name.isEmpty() || name.length() > maxLength) return false;
        if (!name.matches("[A-Za-z][A-Za-z0-9_]*")) return false;
        for (String prefix : RESERVED_PREFIXES) {
            if (name.startsWith(prefix)) return false;
        }
        return true;
    }
}
