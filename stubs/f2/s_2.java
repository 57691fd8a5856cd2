// Stand-in for Play Billing (com.android.billingclient:billing 6.2.1): not the real library; only the members this app calls.
package f2;

import com.google.android.gms.internal.play_billing.zzgh;

/** Builds failure log entries. */
public final class s_2 {

    public static zzgh b(int failureReason, int billingApiType, g_2 result) {
        return new zzgh(failureReason, billingApiType, result);
    }
}
