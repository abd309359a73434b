/*
 * Tests for the bus o, driven through its overloaded a methods with executors that run work inline
 * and count it, so every delivery has finished by the next assertion. They cover routing by event
 * class, which executor runs a handler, holding events until the start call, and refusing nulls.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.a.a_2;
import com.google.firebase.a.b;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;

public class EventBusTest {

    /** Runs what it is given at once and counts it. */
    static class CountingExecutor implements Executor {
        int runs;

        @Override
        public void execute(Runnable command) {
            runs++;
            command.run();
        }
    }

    final CountingExecutor busExecutor = new CountingExecutor();
    final CountingExecutor ownExecutor = new CountingExecutor();
    final List<String> received = new ArrayList<>();
    /**
     * Records the payload that b() returns from each event it receives.
     */
    final b<String> subscriber = event -> received.add(event.b());

    o startedBus() {
        o bus = new o(busExecutor);
        bus.a();
        return bus;
    }

    @Test
    public void deliversEventsOfTheTypeOnTheSubscribersExecutorOrTheBuses() {
        o bus = startedBus();
        bus.a(String.class, ownExecutor, subscriber);
        bus.a(new a_2<>(String.class, "first"));
        // An Integer event reaches no String subscriber, so received holds only first.
        bus.a(new a_2<>(Integer.class, 7));
        assertEquals(List.of("first"), received);
        assertEquals(1, ownExecutor.runs);

        // The same handler registered again without an executor: the test expects second once, on
        // the bus's executor, so the later registration replaces the earlier one.
        bus.a(String.class, subscriber);
        bus.a(new a_2<>(String.class, "second"));
        assertEquals(List.of("first", "second"), received);
        assertEquals(1, ownExecutor.runs);
        assertEquals(1, busExecutor.runs);
    }

    @Test
    public void holdsEventsUntilStartedAndDeliversThemOnceInOrder() {
        o bus = new o(busExecutor);
        bus.a(String.class, subscriber);
        bus.a(new a_2<>(String.class, "one"));
        bus.a(new a_2<>(String.class, "two"));
        assertTrue(received.isEmpty());
        // The held events must arrive at the first start call in publish order, and the second
        // call must not send them again.
        bus.a();
        bus.a();
        assertEquals(List.of("one", "two"), received);
    }

    @Test(expected = NullPointerException.class)
    public void refusesANullEvent() {
        startedBus().a((a_2<?>) null);
    }

    @Test(expected = NullPointerException.class)
    public void refusesANullSubscriber() {
        startedBus().a(String.class, ownExecutor, null);
    }
}
