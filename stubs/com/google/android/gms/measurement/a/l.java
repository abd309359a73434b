package com.google.android.gms.measurement.a;

import android.os.Bundle;

/**
 * Stand-in for the measurement service's start options.
 */
public class l {
    final Bundle options;

    private l(Bundle options) {
        this.options = options;
    }

    public static l a(Bundle options) {
        return new l(options);
    }
}
