/*
 * Parses one product's JSON listing, as the store returns it, into the product id, type, title and
 * price, which the getters then hand out unchanged.
 */
package com.mivavik.multi.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's listing as the store reports it.
 */
public final class SkuDetails {
    private final String sku;
    private final String type;
    private final String title;
    private final String price;

    SkuDetails(String itemType, String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        // Only productId is required; without it getString throws JSONException and no object is
        // built.
        sku = o.getString("productId");
        // A listing without its own type takes itemType, and a missing title or price becomes an
        // empty string.
        type = o.optString("type", itemType);
        title = o.optString("title");
        price = o.optString("price");
    }

    public final String getSku() {
        return sku;
    }

    public final String getType() {
        return type;
    }

    public final String getTitle() {
        return title;
    }

    public final String getPrice() {
        return price;
    }

    @Override
    public final String toString() {
        return "SkuDetails:" + sku + " " + type + " " + title + " " + price;
    }
}
