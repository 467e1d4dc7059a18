package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play Billing Library 2.x Purchase: a purchased, not yet acknowledged item
 * recorded by a test through BillingClient.recordPurchaseForTest.
 */
public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return "test-token." + sku;
    }

    /** 1 is PURCHASED (Purchase.PurchaseState). */
    public int getPurchaseState() {
        return 1;
    }

    /**
     * Always false here, even after acknowledgePurchase, where the library reports the real
     * acknowledged state.
     */
    public boolean isAcknowledged() {
        return false;
    }

    public String getDeveloperPayload() {
        return "";
    }

    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
