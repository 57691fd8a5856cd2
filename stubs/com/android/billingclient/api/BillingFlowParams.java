// Stand-in for Play Billing (com.android.billingclient:billing 6.2.1): not the real library; only the members this app calls.
package com.android.billingclient.api;

/** What to buy: one product id (the library's older setSku form; the stand-in has no product catalogue). */
public final class BillingFlowParams {

    public final String sku;

    private BillingFlowParams(String sku) {
        this.sku = sku;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String sku;

        public Builder setSku(String sku) {
            this.sku = sku;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(sku);
        }
    }
}
