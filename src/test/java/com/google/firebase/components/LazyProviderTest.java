/*
 * Tests expecting q to call its factory only once, passing the container it was built with, and to
 * keep that result, null included; and expecting j.a to give a factory with a fixed value.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LazyProviderTest {
    final b container = new b() { };
    final List<b> calls = new ArrayList<>();

    @Test
    public void callsTheFactoryOnceWithItsContainerAndKeepsTheResult() {
        Object value = new Object();
        q<Object> provider = new q<>(c -> { calls.add(c); return value; }, container);
        assertSame(value, provider.a());
        assertSame(value, provider.a());
        // One recorded call, so the second a() reused the kept value.
        assertEquals(List.of(container), calls);
    }

    @Test
    public void keepsANullResultToo() {
        q<Object> provider = new q<>(c -> { calls.add(c); return null; }, container);
        assertNull(provider.a());
        assertNull(provider.a());
        // A null result is kept too: the factory is not called again.
        assertEquals(1, calls.size());
    }

    @Test
    public void oneValueFactoryReturnsItsValueWhateverTheContainer() {
        c factory = j.a("value");
        assertEquals("value", factory.a(container));
        // Even a null container gives the fixed value.
        assertEquals("value", factory.a(null));
    }
}
