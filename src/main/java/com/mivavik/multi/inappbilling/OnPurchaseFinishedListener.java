package com.mivavik.multi.inappbilling;

/**
 * Callback for the end of a purchase flow, whether or not it succeeded.
 */
public interface OnPurchaseFinishedListener {
    /**
     * Called to notify that an in-app purchase finished.
     *
     * @param result The result of the purchase.
     * @param info   The purchase information.
     */
    public void onPurchaseFinished(IabResult result, Purchase info);
}
