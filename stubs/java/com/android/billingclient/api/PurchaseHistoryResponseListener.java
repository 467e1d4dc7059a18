package com.android.billingclient.api;

import java.util.List;

/** Stand-in for the Play Billing Library 2.x PurchaseHistoryResponseListener. */
public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList);
}
