// Stand-in for Play Billing (com.android.billingclient:billing 6.2.1): not the real library; only the members this app calls.
package com.google.android.gms.internal.play_billing;

/** A failure log entry: reason, api type and result. */
public final class zzgh {

    public final int reason;
    public final int apiType;
    public final f2.g_2 result;

    public zzgh(int reason, int apiType, f2.g_2 result) {
        this.reason = reason;
        this.apiType = apiType;
        this.result = result;
    }
}
