package com.android.billingclient.api;

/** Stand-in for the Play Billing Library 2.x AcknowledgePurchaseParams and its Builder. */
public class AcknowledgePurchaseParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        /**
         * The token is dropped here, unlike the library, whose params keep it.
         */
        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return params;
        }
    }
}
