/*
 * Forwards every broadcast it receives to one listener, calling it synchronously inside onReceive
 * and ignoring the intent's contents; which broadcasts arrive depends on the filter it is
 * registered with.
 */
package org.welbetia.cc.payments.security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the store's PURCHASES_UPDATED broadcast and tells the listener.
 */
public class PurchaseBroadcastReceiver extends BroadcastReceiver {
    private final PurchaseUpdateListener listener;

    public PurchaseBroadcastReceiver(PurchaseUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onPurchasesUpdated();
    }

    public interface PurchaseUpdateListener {
        void onPurchasesUpdated();
    }
}
