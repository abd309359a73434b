package com.google.android.gms.common.internal;

/**
 * Stand-in for Play services' precondition helper: the null check.
 */
public final class o {
    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
