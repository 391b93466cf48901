package com.draretra.bonfire.android.billing;

/**
 * Stand-in for a purchase reported by the in-app billing client (Play billing, not served).
 * Nothing is ever paid here, so none is ever created.
 */
public final class Purchase {
    private Purchase() {
    }

    public String getSku() {
        return null;
    }

    public String getPayload() {
        return null;
    }

    public long getPurchaseTime() {
        return 0L;
    }
}
