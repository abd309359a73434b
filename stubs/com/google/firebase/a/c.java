package com.google.firebase.a;

/**
 * Stand-in for Firebase's event publisher.
 */
public interface c {
    void a(a_2<?> event);
}
