package com.mivavik.multi.inappbilling;

/**
 * Callback for the end of billing setup, whether or not it succeeded.
 */
public interface SetupFinishedListener {

    /**
     * Called to notify that setup is complete.
     *
     * @param result The result of the setup process.
     */
    public void onSetupFinished(IabResult result);
}
