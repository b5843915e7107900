package com.mivavik.multi.inappbilling;

/**
 * Represents the result of an in-app billing operation.
 */
public final class IabResult {
    String message;
    int response;

    public IabResult(int response, String message) {
        this.response = response;
        // A null or blank message is replaced by the code's description. Otherwise the description
        // is appended as message + " (response: <description>)".
        if (message == null || message.trim().length() == 0) {
            this.message = IabHelper.getResponseDesc(response);
        } else {
            this.message = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }

    /**
     * Returns whether the operation succeeded.
     *
     * @return whether the operation succeeded.
     */
    public final boolean isSuccess() {
        // Only response code 0 counts as success. Every other code, negative ones included, is a
        // failure.
        return response == 0;
    }

    /**
     * Returns whether the operation failed.
     *
     * @return whether the operation failed.
     */
    public final boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public final String toString() {
        return "IabResult: " + message;
    }
}
