package com.draretra.bonfire.android.billing;

/**
 * Stand-in for the result of a call to the in-app billing client (Play billing, not served).
 * There is no billing service here, so every result is a failure.
 */
public final class BillingResult {
    private final String message;

    BillingResult(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return false;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return message;
    }
}
