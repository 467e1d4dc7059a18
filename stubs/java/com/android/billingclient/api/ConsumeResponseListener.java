package com.android.billingclient.api;

/** Stand-in for the Play Billing Library 2.x ConsumeResponseListener. */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
