package com.google.firebase.components;

final class r implements com.google.firebase.b.a_2 {
    private final c a;
    private final b b;

    private r(c factory, b container) {
        this.a = factory;
        this.b = container;
    }

    public static com.google.firebase.b.a_2 a(c factory, b container) {
        return new r(factory, container);
    }

    @Override
    public final Object a() {
        return q.access$3700(this.a, this.b);
    }
}
