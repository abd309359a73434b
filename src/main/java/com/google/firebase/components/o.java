/*
 * Event bus: subscribers register per Class key with an executor, and a published event goes to
 * every subscriber under the key that event.a() returns, each run on its own executor. Until a()
 * is first called, published events are only queued. a() then replays them in arrival order and
 * switches the bus to direct dispatch. Registration and the queue share the monitor of this, while
 * dispatch itself runs outside the lock.
 */
package com.google.firebase.components;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class o implements com.google.firebase.a.c, com.google.firebase.a.d {
    /**
     * A second registration of the same subscriber under one key replaces its executor instead of
     * adding a duplicate.
     */
    private final Map<Class<?>, ConcurrentHashMap<com.google.firebase.a.b<Object>, Executor>> a = new HashMap<>();
    // events published before a() is called are held here; null once flushed
    private Queue<com.google.firebase.a.a_2<?>> b = new ArrayDeque<>();
    private final Executor c;

    o(Executor executor) {
        this.c = executor;
    }

    /**
     * Delivers the event to the subscriber held as the entry's key.
     */
    static void access$3700(Map.Entry entry, com.google.firebase.a.a_2 event) {
        ((com.google.firebase.a.b) entry.getKey()).a(event);
    }

    private synchronized Set<Map.Entry<com.google.firebase.a.b<Object>, Executor>> b(com.google.firebase.a.a_2<?> event) {
        Map map = this.a.get(event.a());
        // A key with no subscribers gives an empty set, so publishing such an event does nothing.
        return map == null ? Collections.emptySet() : map.entrySet();
    }

    final void a() {
        Queue queue;
        // The queue is swapped for null under the lock and replayed outside it; any later call
        // finds null and does nothing. Events published during the replay are dispatched directly,
        // so they can reach subscribers before queued ones.
        synchronized (this) {
            if (this.b != null) {
                queue = this.b;
                this.b = null;
            } else {
                queue = null;
            }
        }
        if (queue != null) {
            for (com.google.firebase.a.a_2 event : (Queue<com.google.firebase.a.a_2>) queue) {
                a(event);
            }
        }
    }

    public void a(com.google.firebase.a.a_2<?> event) {
        com.google.android.gms.common.internal.o.a(event);
        synchronized (this) {
            // Testing and queueing under one lock means each event is either queued before the
            // swap or dispatched after it, never lost.
            if (this.b != null) {
                this.b.add(event);
                return;
            }
        }
        for (Map.Entry<com.google.firebase.a.b<Object>, Executor> entry : b(event)) {
            entry.getValue().execute(p.a(entry, event));
        }
    }

    @Override
    public <T> void a(Class<T> cls, com.google.firebase.a.b<? super T> subscriber) {
        // Uses the executor given to the constructor.
        a(cls, this.c, subscriber);
    }

    @Override
    public synchronized <T> void a(Class<T> cls, Executor executor, com.google.firebase.a.b<? super T> subscriber) {
        com.google.android.gms.common.internal.o.a(cls);
        com.google.android.gms.common.internal.o.a(subscriber);
        com.google.android.gms.common.internal.o.a(executor);
        if (!this.a.containsKey(cls)) {
            this.a.put(cls, new ConcurrentHashMap<>());
        }
        this.a.get(cls).put((com.google.firebase.a.b) subscriber, executor);
    }
}
