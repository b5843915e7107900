package com.mivavik.multi.inappbilling;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds listing details and purchases from one query, keyed by sku. Lookups for unknown skus
 * return null.
 */
public final class Inventory {
    Map<String, SkuDetails> skuDetailsMap;
    Map<String, Purchase> purchaseMap;

    Inventory() {
        this.skuDetailsMap = new HashMap<>();
        this.purchaseMap = new HashMap<>();
    }

    /**
     * Returns the listing details for an in-app product.
     *
     * @param sku The sku of the item.
     * @return The listing details for the requested product, or null if there is no such
     * product.
     */
    public final SkuDetails getSkuDetails(String sku) {
        return skuDetailsMap.get(sku);
    }

    /**
     * Returns purchase information for a given product, or null if there is no purchase.
     *
     * @param sku The sku of the item.
     * @return The purchase information for the requested product, or null if there is no
     * purchase.
     */
    public final Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    /**
     * Matches itemType exactly and returns an empty list, never null, when nothing matches. Order
     * follows the HashMap iteration and is not stable.
     */
    final List<String> getAllOwnedSkus(String itemType) {
        List<String> result = new ArrayList<>();

        for (Purchase p : this.purchaseMap.values()) {
            if (p.itemType.equals(itemType)) {
                result.add(p.sku);
            }
        }

        return result;
    }
}
