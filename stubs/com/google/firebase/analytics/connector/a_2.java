package com.google.firebase.analytics.connector;

import android.os.Bundle;

/**
 * Stand-in for the analytics connector's interface: log an event, set a user property.
 */
public interface a_2 {
    void a(String origin, String name, Bundle params);

    void a(String origin, String name, Object value);
}
