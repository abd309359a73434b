package com.google.firebase;

/**
 * Stand-in for Firebase's event payload: the data-collection default changed to a.
 */
public class a_2 {
    public final boolean a;

    public a_2(boolean enabled) {
        this.a = enabled;
    }
}
