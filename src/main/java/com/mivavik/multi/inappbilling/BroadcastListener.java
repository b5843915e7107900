package com.mivavik.multi.inappbilling;

/**
 * Callback notified when an {@link IabBroadcastReceiver} receives a broadcast.
 */
public interface BroadcastListener {

    /**
     * Called when the receiver gets a broadcast.
     */
    public void onBroadcast();
}
