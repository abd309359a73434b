package org.welbetia.cc.payments.security;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: its JSON purchase data and the signature over that data.
 */
public class Purchase {
    private final String originalJson;
    private final String sku;

    public Purchase(String purchaseData, String signature) throws JSONException {
        this.originalJson = purchaseData;
        // Throws JSONException when the data is not JSON or has no productId, so no Purchase
        // exists without a SKU.
        this.sku = new JSONObject(purchaseData).getString("productId");
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "Purchase: " + originalJson;
    }
}
