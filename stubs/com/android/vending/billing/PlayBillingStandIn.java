package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for Google Play's in-app billing service (a billing service is not rebuilt here). It
 * answers unpaid: billing is supported, the user owns no purchase, and a purchase flow ends
 * without payment. Only a test's own call gives it an owned purchase or a completed flow. The host
 * registers it for IabHelper's bind, and hands flowResultCode() and flowResult() back to the
 * activity that started the buy intent, as the store's purchase screen would.
 */
public class PlayBillingStandIn extends IInAppBillingService.Stub {
    private final Context context;
    private final ArrayList<String> ownedData = new ArrayList<>();
    private final ArrayList<String> ownedSignatures = new ArrayList<>();
    private String completedData;
    private String completedSignature;

    public PlayBillingStandIn(Context context) {
        this.context = context;
    }

    /** For a test: the user owns this purchase. */
    public void addOwnedPurchase(String purchaseData, String signature) {
        ownedData.add(purchaseData);
        ownedSignatures.add(signature);
    }

    /** For a test: the next purchase flow ends paid, with this purchase. */
    public void completeNextPurchase(String purchaseData, String signature) {
        completedData = purchaseData;
        completedSignature = signature;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        // Unlike Play, no INAPP_PURCHASE_ITEM_LIST is put here, and the continuation token and
        // type are ignored.
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(ownedData));
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(ownedSignatures));
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent purchase = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
        purchase.putExtra("sku", sku);
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    /** How the purchase screen ends: cancelled unless a test completed the flow. */
    public int flowResultCode() {
        return completedData == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
    }

    /** The purchase screen's answer: user cancelled, or the completed purchase and its signature. */
    public Intent flowResult() {
        Intent result = new Intent();
        if (completedData == null) {
            result.putExtra("RESPONSE_CODE", 1);
        } else {
            result.putExtra("RESPONSE_CODE", 0);
            result.putExtra("INAPP_PURCHASE_DATA", completedData);
            result.putExtra("INAPP_DATA_SIGNATURE", completedSignature);
            completedData = null;
            completedSignature = null;
        }
        return result;
    }
}
