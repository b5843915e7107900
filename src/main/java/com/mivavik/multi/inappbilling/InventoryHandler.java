/*
 * Runs when an inventory query ends. On success it marks the manager ready, looks for any
 * supported sku among the purchases, records or clears the purchase, and then tells the
 * BillingCallback; a failure is only logged. Either way the result then goes to
 * manager.inventoryListener, if one is set.
 */
package com.mivavik.multi.inappbilling;

/**
 * BillingManager's own inventory listener: keeps the purchase state, tells the callback and hands
 * the result on to the listener that queryInventoryAsync set.
 */
final class InventoryHandler implements InventoryListener {
    final BillingManager manager;

    InventoryHandler(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        if (result.isFailure()) {
            BillingManager.logError("Failed to query inventory: " + result);
        } else {
            manager.ready = true;
            Purchase owned = null;
            // If several supported skus are owned, the last one in getSupportSkus order wins.
            for (String sku : BillingManager.getSupportSkus()) {
                if (inventory.getPurchase(sku) != null) {
                    owned = inventory.getPurchase(sku);
                }
            }
            if (owned != null) {
                manager.recordPurchase(owned);
            } else {
                manager.clearPurchase();
            }
            if (manager.callback != null) {
                manager.callback.onVipStatusChanged();
            }
        }
        // Called after the manager's own state is updated, so the listener sees the new status.
        if (manager.inventoryListener != null) {
            manager.inventoryListener.onQueryInventoryFinished(result, inventory);
        }
    }
}
