/*
 * Continues BillingManager's startup when IabHelper setup reports back. A failure is logged and
 * passed to any waiting inventory listener with a null inventory. Success leads on to an inventory
 * query.
 */
package com.mivavik.multi.inappbilling;

import android.content.IntentFilter;

/**
 * After setup: listens for Play's purchases-updated broadcast (registered once) and queries the
 * inventory; a failed setup goes to the waiting inventory listener, if any.
 */
final class SetupCompleteListener implements SetupFinishedListener {
    final BillingManager manager;

    SetupCompleteListener(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onSetupFinished(IabResult result) {
        if (result.isFailure()) {
            BillingManager.logError("Problem setting up in-app billing: " + result);
            if (manager.inventoryListener != null) {
                manager.inventoryListener.onQueryInventoryFinished(result, null);
            }
            return;
        }
        // The null check lets the receiver be registered on the manager's context only once, even
        // if setup succeeds again.
        if (manager.broadcastReceiver == null) {
            manager.broadcastReceiver = new IabBroadcastReceiver(manager);
            manager.context.registerReceiver(manager.broadcastReceiver,
                    new IntentFilter(IabHelper.ACTION_PURCHASES_UPDATED));
        }
        // Runs on every successful setup, repeats included.
        manager.queryInventory();
    }
}
