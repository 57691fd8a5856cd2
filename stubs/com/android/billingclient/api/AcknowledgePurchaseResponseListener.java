// Stand-in for Play Billing (com.android.billingclient:billing 6.2.1): not the real library; only the members this app calls.
package com.android.billingclient.api;

/** The acknowledge listener; c is the R8 name of onAcknowledgePurchaseResponse. */
public interface AcknowledgePurchaseResponseListener {

    void c(f2.g_2 billingResult);
}
