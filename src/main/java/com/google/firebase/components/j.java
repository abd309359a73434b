/*
 * Wraps one fixed value as a c factory whose a(container) ignores the container and returns
 * a_2.access$3700 applied to that value.
 */
package com.google.firebase.components;

final class j implements c {
    private final Object a;

    private j(Object value) {
        this.a = value;
    }

    public static c a(Object value) {
        return new j(value);
    }

    @Override
    public final Object a(b container) {
        return a_2.access$3700(this.a);
    }
}
