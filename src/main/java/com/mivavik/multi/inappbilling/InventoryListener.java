package com.mivavik.multi.inappbilling;

/**
 * When the query failed, QueryInventoryRunnable passes a null inventory.
 */
public interface InventoryListener {

    /**
     * Called to notify that an inventory query operation completed.
     *
     * @param result    The result of the operation.
     * @param inventory The inventory.
     */
    public void onQueryInventoryFinished(IabResult result, Inventory inventory);
}
