package com.android.billingclient.api;

/** Stand-in for the Play Billing Library 2.x PurchaseHistoryRecord. */
public class PurchaseHistoryRecord {
    private final String sku;

    PurchaseHistoryRecord(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
