// Stand-in for Play Billing (com.android.billingclient:billing 6.2.1): not the real library; only the members this app calls.
package com.google.android.gms.internal.play_billing;

import android.util.Log;

/** Billing log helper; zzk = warn. */
public final class zzb {

    public static void zzk(String tag, String msg) {
        Log.w(tag, msg);
    }
}
