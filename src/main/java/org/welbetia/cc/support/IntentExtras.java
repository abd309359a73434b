package org.welbetia.cc.support;

import android.content.Intent;
import android.os.Bundle;

import org.welbetia.cc.config.PrefKey;

/**
 * Static utilities for working with intents.
 */
public class IntentExtras  {

    /**
     * Reads an integer from an intent given the referenced preference key and default value.
     * @param intent
     * @param prefKey
     * @param defaultValue
     * @return the desired value or the referenced default value
     */
    public static int getIntExtra(Intent intent, PrefKey prefKey, int defaultValue) {
        // Stays at the caller's default when the intent has no extras bundle or the key is absent.
        int value = defaultValue;
        Bundle bundle = intent.getExtras();
        if (null != bundle) {
            String label = prefKey.getValue();
            if (IntentExtras.hasExtraKey(bundle, label)) {
                // Reached only after the key is confirmed present, so the bundle's own fallback is
                // not relied on.
                value = bundle.getInt(label);
            }
        }
        return value;
    }

    /**
     * Helper method that checks the referenced bundle for a specific key
     * @param bundle
     * @param key
     * @return TRUE iff the key exists in the bundle
     */
    private static boolean hasExtraKey(Bundle bundle, String key) {
        // Exact, case-sensitive comparison over every key; an empty bundle returns false.
        for (String lookup : bundle.keySet()) {
            if (lookup.equals(key)) return true;
        }
        return false;
    }

}
