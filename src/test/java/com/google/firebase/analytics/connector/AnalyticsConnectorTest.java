/*
 * Robolectric tests of the connector object that b.a hands back, reaching its private state by
 * reflection. Each test clears the static b_3, then builds a connector from a FirebaseApp, a
 * context and a Subscriber that records handlers. The tests check which object comes back, how the
 * AppMeasurement's dataCollectionEnabled follows published values, and which events and user
 * properties reach the measurement's lists.
 */
package com.google.firebase.analytics.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.measurement.AppMeasurement;
import com.google.firebase.FirebaseApp;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsConnectorTest {

    /** Keeps the handlers it is given, and publishes to them. */
    static class Subscriber implements com.google.firebase.a.d {
        final List<com.google.firebase.a.b> handlers = new ArrayList<>();

        @Override
        public <T> void a(Class<T> type, com.google.firebase.a.b<? super T> handler) {
            // Both overloads record the handler and ignore type and executor, so publish calls
            // every handler on the test thread.
            handlers.add(handler);
        }

        @Override
        public <T> void a(Class<T> type, Executor executor, com.google.firebase.a.b<? super T> handler) {
            handlers.add(handler);
        }

        void publish(boolean enabled) {
            for (com.google.firebase.a.b handler : handlers) {
                // Each handler gets a new wrapper around the flag, and all have run before publish
                // returns.
                handler.a(new com.google.firebase.a.a_2<>(com.google.firebase.a_2.class, new com.google.firebase.a_2(enabled)));
            }
        }
    }

    final Context context = RuntimeEnvironment.getApplication();
    final Subscriber subscriber = new Subscriber();

    @Before
    public void forgetTheInstance() throws Exception {
        // Nulling the static b_3 before each test keeps a connector built by an earlier test from
        // being handed back here.
        Field instance = b.class.getDeclaredField("b_3");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static AppMeasurement measurement(a_2 connector) throws Exception {
        // Reads field c, declared on b, from the connector and casts it; the tests assert on that
        // AppMeasurement's public fields.
        Field field = b.class.getDeclaredField("c");
        field.setAccessible(true);
        return (AppMeasurement) field.get(connector);
    }

    @Test
    public void buildsOneInstanceThatFollowsTheDataCollectionFlag() throws Exception {
        a_2 connector = b.a(new FirebaseApp(FirebaseApp.DEFAULT_APP_NAME, false), context, subscriber);
        // The second call, with another app, flag and subscriber, must return the same object, and
        // the flag stays the first app's false.
        assertSame(connector, b.a(new FirebaseApp("other", true), context, new Subscriber()));
        AppMeasurement measurement = measurement(connector);
        assertFalse(measurement.dataCollectionEnabled);
        // Only the first call's subscriber holds a handler; publishing true through it must turn
        // the measurement flag on.
        assertEquals(1, subscriber.handlers.size());
        subscriber.publish(true);
        assertTrue(measurement.dataCollectionEnabled);
    }

    @Test
    public void aSecondaryAppNeitherSubscribesNorSetsTheFlag() throws Exception {
        a_2 connector = b.a(new FirebaseApp("other", false), context, subscriber);
        // An app named other leaves the subscriber empty, and the flag reads true although that
        // app was built with false.
        assertTrue(subscriber.handlers.isEmpty());
        assertTrue(measurement(connector).dataCollectionEnabled);
    }

    @Test
    public void logsOnlyWhatPassesTheChecks() throws Exception {
        a_2 connector = b.a(new FirebaseApp(FirebaseApp.DEFAULT_APP_NAME, true), context, subscriber);
        AppMeasurement measurement = measurement(connector);
        // Of the four calls only the first, origin fcm with a null bundle, may be logged; the shop
        // origin, the firebase_campaign name and the long label are refused.
        connector.a("fcm", "notification_open", (Bundle) null);
        connector.a("shop", "notification_open", new Bundle());
        connector.a("fcm", "firebase_campaign", new Bundle());
        Bundle tooLong = new Bundle();
        // 101 NUL characters replaced by x give a 101-character value.
        tooLong.putString("label", new String(new char[101]).replace('\0', 'x'));
        connector.a("fcm", "notification_open", tooLong);
        assertEquals(List.of("fcm:notification_open"), measurement.events);
        // The null bundle must show up as an empty parameter set.
        assertEquals(0, measurement.eventParams.get(0).size());

        // Only fiam with campaign may be set; the google_campaign name and the web origin are
        // refused, leaving one property.
        connector.a("fiam", "campaign", (Object) "spring");
        connector.a("fiam", "google_campaign", (Object) "spring");
        connector.a("web", "campaign", (Object) "autumn");
        assertEquals(1, measurement.userProperties.size());
        assertEquals("spring", measurement.userProperties.get("campaign"));
    }
}
