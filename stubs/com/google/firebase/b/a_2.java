package com.google.firebase.b;

/**
 * Stand-in for Firebase's provider of a value.
 */
public interface a_2<T> {
    T a();
}
