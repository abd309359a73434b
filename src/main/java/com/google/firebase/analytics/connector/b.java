/*
 * Gives the process one shared connector that forwards analytics events and user properties to an
 * AppMeasurement instance. The static factory creates it lazily with double-checked locking on
 * b.class over the volatile b_3, so later calls return the same object whatever arguments they
 * pass. When app.d() is true, the factory also puts the app's data-collection default into the
 * bundle used to build the measurement. In that case it subscribes to com.google.firebase.a_2
 * events, whose boolean goes to the measurement's zzd.
 */
package com.google.firebase.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.o;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.gms.measurement.a.av;
import com.google.android.gms.measurement.a.l;
import com.google.firebase.FirebaseApp;
import com.google.firebase.a.d;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class b implements a_2 {
    private static volatile a_2 b_3;
    private final AppMeasurement c;
    final Map<String, Object> a;

    private b(AppMeasurement appMeasurement) {
        o.a(appMeasurement);
        this.c = appMeasurement;
        this.a = new ConcurrentHashMap<>();
    }

    public static a_2 a(FirebaseApp app, Context context, d sub) {
        o.a(app);
        o.a(context);
        o.a(sub);
        o.a(context.getApplicationContext());
        // The first null test skips the lock once the instance exists; the second, under the lock,
        // stops two racing first callers from each building one.
        if (b_3 == null) {
            synchronized (b.class) {
                if (b_3 == null) {
                    Bundle bundle = new Bundle(1);
                    if (app.d()) {
                        // keep the measurement's collection flag in step with the app's default
                        sub.a(com.google.firebase.a_2.class, Runnable::run, event -> {
                            boolean enabled = ((com.google.firebase.a_2) event.b()).a;
                            // Locking b.class makes a handler running on another thread wait until
                            // the enclosing block has assigned b_3.
                            synchronized (b.class) {
                                ((b) b_3).c.zzd(enabled);
                            }
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", app.isDataCollectionDefaultEnabled());
                    }
                    b_3 = new b(av.a(context, l.a(bundle)).i());
                }
            }
        }
        return b_3;
    }

    @Override
    public void a(String origin, String name, Bundle bundle) {
        // A null bundle becomes an empty one, so the checks and logEventInternal always receive a
        // Bundle.
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Each check must pass, in this order; the first false ends the test and the event is
        // dropped silently.
        if (com.google.firebase.analytics.connector.internal.b.a(origin) && com.google.firebase.analytics.connector.internal.b.a(name, bundle) && com.google.firebase.analytics.connector.internal.b.a(origin, name, bundle)) {
            this.c.logEventInternal(origin, name, bundle);
        }
    }

    @Override
    public void a(String origin, String name, Object value) {
        if (com.google.firebase.analytics.connector.internal.b.a(origin) && com.google.firebase.analytics.connector.internal.b.a(origin, name)) {
            this.c.setUserPropertyInternal(origin, name, value);
        }
    }
}
