package com.android.billingclient.api;

/** Stand-in for the Play Billing Library 2.x BillingFlowParams and its Builder. */
public class BillingFlowParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        /**
         * The SKU details are dropped here; the library's params keep them.
         */
        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
