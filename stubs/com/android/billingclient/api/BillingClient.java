// Stand-in for Play Billing (com.android.billingclient:billing 6.2.1): not the real library; only the members this app calls.
package com.android.billingclient.api;

import android.content.Context;

/** The client's public name: response codes, product types and the builder; plus the test hooks. */
public abstract class BillingClient extends androidx.fragment.app.h {

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private f2.i_2 listener;

        public Builder setListener(f2.i_2 listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even with no context, listener or enablePendingPurchases call, whereas Play
         * Billing's build throws IllegalArgumentException for each of these.
         */
        public BillingClient build() {
            return new f2.d(listener);
        }
    }

    /** Test hook: the store reports a purchase of productId (a Purchase.PurchaseState) to the last built client. */
    public static Purchase testPurchase(String productId, int purchaseState) {
        return f2.d.last.addPurchase(productId, purchaseState);
    }

    /** Test hook: the last built client's next purchase flow answers this code instead of USER_CANCELED. */
    public static void testNextResult(int responseCode) {
        f2.d.last.nextResult = responseCode;
    }
}
