/*
 * InventoryHandler calls this after a successful inventory query has updated the stored purchase
 * state.
 */
package com.mivavik.multi.inappbilling;

/**
 * Told when billing has learned whether the user is a buyer.
 */
public interface BillingCallback {
    void onVipStatusChanged();
}
