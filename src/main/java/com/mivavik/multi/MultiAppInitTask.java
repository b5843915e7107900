/*
 * Background task posted from MultiApp.onCreate that asks BillingManager to query purchase
 * inventory.
 */
package com.mivavik.multi;

import com.mivavik.multi.inappbilling.BillingManager;

final class MultiAppInitTask implements Runnable {
    final MultiApp app;

    MultiAppInitTask(MultiApp app) {
        this.app = app;
    }

    @Override
    public final void run() {
        BillingManager.getInstance().queryInventory();
    }
}
