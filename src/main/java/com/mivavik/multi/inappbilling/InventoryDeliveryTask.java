/*
 * Carries an inventory query's result and inventory to the owning runnable's listener. It is
 * posted to a Handler, so the callback runs on that handler's thread.
 */
package com.mivavik.multi.inappbilling;

final class InventoryDeliveryTask implements Runnable {
    final Inventory inventory;
    final IabResult result;
    final QueryInventoryRunnable owner;

    InventoryDeliveryTask(QueryInventoryRunnable queryInventoryRunnable, IabResult result, Inventory inventory) {
        this.owner = queryInventoryRunnable;
        this.result = result;
        this.inventory = inventory;
    }

    @Override
    public final void run() {
        this.owner.listener.onQueryInventoryFinished(this.result, this.inventory);
    }
}
