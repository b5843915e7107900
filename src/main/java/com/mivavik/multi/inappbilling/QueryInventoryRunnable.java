/*
 * Runs a blocking inventory query on whatever thread executes it, then hands the outcome back
 * through the given Handler. It starts from an OK result. On IabException it takes the exception's
 * result and leaves the inventory null. It delivers only when the helper is not disposed and a
 * listener exists.
 */
package com.mivavik.multi.inappbilling;

import android.os.Handler;

import java.util.List;

final class QueryInventoryRunnable implements Runnable {
    final InventoryListener listener;
    final List<String> moreSkus;
    final List<String> moreSubs;
    final boolean queryItemDetails;
    final Handler handler;
    final IabHelper helper;

    QueryInventoryRunnable(IabHelper iabHelper, boolean queryItemDetails, List<String> moreSkus, List<String> moreSubs, InventoryListener listener, Handler handler) {
        this.helper = iabHelper;
        this.queryItemDetails = queryItemDetails;
        this.moreSkus = moreSkus;
        this.moreSubs = moreSubs;
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public final void run() {
        IabResult result = new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        Inventory inv = null;

        try {
            inv = this.helper.queryInventory(this.queryItemDetails, this.moreSkus, this.moreSubs);
        } catch (IabException ex) {
            result = ex.result;
        }

        // Done in both outcomes before delivery, so the listener can start another async
        // operation.
        this.helper.flagEndAsync();

        if (!helper.disposed && listener != null) {
            handler.post(new InventoryDeliveryTask(this, result, inv));
        }
    }
}
