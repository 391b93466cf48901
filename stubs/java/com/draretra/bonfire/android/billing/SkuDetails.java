package com.draretra.bonfire.android.billing;

/**
 * Stand-in for the product details reported by the in-app billing client (Play billing, not
 * served). No product is known here, so none is ever created.
 */
public final class SkuDetails {
    private SkuDetails() {
    }

    public String getPrice() {
        return null;
    }

    public String getTitle() {
        return null;
    }
}
