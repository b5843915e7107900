/*
 * Stand-in for Google Play's in-app billing service (the store is not rebuilt here). It holds the
 * products that its caller gives it and answers unpaid: no purchase unless a test's own call adds
 * one, and a buy request whose screen (an intent that nothing here handles) comes back cancelled.
 * It cannot sign for Play, so the purchases it reports carry no valid signature.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StandInBillingService extends IInAppBillingService.Stub {
    private final Context context;
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    private final Map<String, JSONObject> purchases = new LinkedHashMap<>();

    public StandInBillingService(Context context) {
        this.context = context;
    }

    public void addProduct(String sku, String type, String title, String price) throws JSONException {
        // Details here carry only productId, type, title and price, while Play's details JSON also
        // has fields such as description, price_amount_micros and price_currency_code.
        products.put(sku, new JSONObject().put("productId", sku).put("type", type).put("title", title).put("price", price));
    }

    /** For a test's own call only. */
    public void addPurchase(String sku) throws JSONException {
        purchases.put(sku, new JSONObject().put("productId", sku).put("purchaseState", 0)
                .put("purchaseToken", "token-" + sku));
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return "inapp".equals(type) || "subs".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            JSONObject product = products.get(sku);
            if (product != null && type.equals(product.optString("type"))) {
                details.add(product.toString());
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        if (!products.containsKey(sku)) {
            answer.putInt("RESPONSE_CODE", 4);
            return answer;
        }
        Intent buyScreen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buyScreen, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String sku : purchases.keySet()) {
            JSONObject product = products.get(sku);
            if (product != null && type.equals(product.optString("type"))) {
                data.add(purchases.get(sku).toString());
                signatures.add("");
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }
}
