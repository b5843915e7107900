/*
 * Checked exception signalling that another asynchronous billing operation is already running.
 */
package com.mivavik.multi.inappbilling;

public final class IabAsyncInProgressException extends Exception {
    public IabAsyncInProgressException(String message) {
        super(message);
    }
}
