package com.mivavik.multi.inappbilling;

/**
 * Exception thrown when something went wrong with in-app billing.
 * Consult the wrapped IAB result for more information.
 */
public final class IabException extends Exception {
    /**
     * The result behind this exception; its message is also the exception's message.
     */
    IabResult result;

    /**
     * Creates a new IAB exception with the given result.
     *
     * @param r the result (error) that this exception signals.
     */
    private IabException(IabResult r) {
        // Same as the two-argument form, but with no cause.
        this(r, null);
    }

    /**
     * Creates a new IAB exception from a response code and message.
     *
     * @param response the response code of the result that this exception signals.
     * @param message the message of the result.
     */
    public IabException(int response, String message) {
        // Wraps the code and message in a new IabResult.
        this(new IabResult(response, message));
    }

    /**
     * Creates a new IAB exception with the given result and an underlying cause.
     *
     * @param r the result (error) that this exception signals.
     * @param cause the underlying exception that caused this error to be triggered.
     */
    private IabException(IabResult r, Exception cause) {
        // r.message is read before the call, so a null r throws NullPointerException instead of
        // creating this exception.
        super(r.message, cause);
        result = r;
    }

    /**
     * Creates a new IAB exception with the given result and an underlying cause.
     *
     * @param response the result (error) that this exception signals.
     * @param message the message to include in the {@link IabException} and the underlying
     * {@link IabResult}.
     * @param cause the underlying exception that caused this error to be triggered.
     */
    public IabException(int response, String message, Exception cause) {
        // Same as the two-argument constructor, but keeps the underlying cause.
        this(new IabResult(response, message), cause);
    }
}
