package com.google.firebase.components;

/**
 * Stand-in for the synthetic accessor j calls: hands its argument back.
 */
final class a_2 {
    static Object access$3700(Object value) {
        return value;
    }
}
