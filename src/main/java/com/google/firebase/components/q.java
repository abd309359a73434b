/*
 * Memoizing provider: the first a() call builds the value through an r that calls
 * factory.a(container), and later calls return the stored result. The private sentinel marks "not
 * computed", so a null result still counts as computed and is not rebuilt.
 */
package com.google.firebase.components;

final class q<T> implements com.google.firebase.b.a_2<T> {
    private static final Object a = new Object();
    private volatile Object b = q.a;
    private volatile com.google.firebase.b.a_2<T> c;

    q(c<T> factory, b container) {
        this.c = r.a(factory, container);
    }

    static Object access$3700(c factory, b container) {
        return factory.a(container);
    }

    // double-checked lazy computation; the provider is dropped once the value is known
    @Override
    public final T a() {
        Object obj = this.b;
        if (obj == a) {
            synchronized (this) {
                obj = this.b;
                if (obj == a) {
                    obj = this.c.a();
                    // b is written before c is cleared, so any thread that sees b past the
                    // sentinel never touches c.
                    this.b = obj;
                    this.c = null;
                }
            }
        }
        return (T) obj;
    }
}
