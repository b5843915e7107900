/*
 * An immutable record of one purchase built from the store's JSON: the sku comes from productId,
 * and the original string is kept for toString. The constructor throws JSONException if the text
 * is not a JSON object or lacks productId.
 */
package com.mivavik.multi.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it, once its signature has been checked.
 */
public final class Purchase {
    final String itemType;
    final String sku;
    final String originalJson;

    Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.sku = new JSONObject(jsonPurchaseInfo).getString("productId");
    }

    @Override
    public final String toString() {
        return "Purchase(type:" + itemType + "):" + originalJson;
    }
}
