package com.google.firebase.components;

/**
 * Stand-in for Firebase's component factory: builds a value from a container.
 */
public interface c<T> {
    T a(b container);
}
