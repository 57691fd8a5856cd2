// Stand-in for Play Billing (com.android.billingclient:billing 6.2.1): not the real library; only the members this app calls.
package com.android.billingclient.api;

/** What to buy (the library's older setSku form; the stand-in has no product catalogue, so the id is not kept). */
public final class BillingFlowParams {

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setSku(String sku) {
            return this;
        }

        /**
         * Builds with no product given, whereas Play Billing's build throws when no product is
         * set.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
