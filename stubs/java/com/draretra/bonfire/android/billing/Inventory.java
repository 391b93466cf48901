package com.draretra.bonfire.android.billing;

/**
 * Stand-in for the owned purchases and product details that the in-app billing client (Play
 * billing, not served) reports. Nothing is owned and no product is known here; the stand-in
 * client never hands one out.
 */
public final class Inventory {
    private Inventory() {
    }

    public Purchase getPurchase(String sku) {
        return null;
    }

    public boolean hasPurchase(String sku) {
        return false;
    }

    public SkuDetails getSkuDetails(String sku) {
        return null;
    }
}
