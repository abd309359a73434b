package com.google.firebase.components;

import java.util.Map;

/**
 * Stand-in for the Runnable that o hands each subscriber's executor: delivers the event to that
 * subscriber.
 */
final class p {
    static Runnable a(Map.Entry entry, com.google.firebase.a.a_2 event) {
        return () -> o.access$3700(entry, event);
    }
}
