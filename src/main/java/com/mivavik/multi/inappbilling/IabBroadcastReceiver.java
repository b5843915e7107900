package com.mivavik.multi.inappbilling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A {@link BroadcastReceiver} to handle in-app billing purchases events. */
public class IabBroadcastReceiver extends BroadcastReceiver {
    /**
     * The listener to be notified when a broadcast arrives. The
     * {@link BroadcastListener#onBroadcast()} method is called by the receiver when it receives one.
     */
    private final BroadcastListener listener;

    /**
     * Create a broadcast receiver to handle in-app billing purchase events. The
     * {@link BroadcastListener#onBroadcast()} method is called by the receiver when it receives a
     * broadcast.
     *
     * @param listener The listener to notify; may be null, in which case broadcasts are ignored.
     */
    public IabBroadcastReceiver(BroadcastListener listener) {
        // A null listener is kept as is; onReceive checks it on every broadcast.
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's action and extras are not read. Each delivered broadcast causes exactly one
        // onBroadcast call.
        if (listener != null) {
            listener.onBroadcast();
        }
    }
}
