// Stand-in for Play Billing (com.android.billingclient:billing 6.2.1): not the real library; only the members this app calls.
package f2;

import android.util.Log;

import com.google.android.gms.internal.play_billing.zzgh;

/** The failure logger: writes each entry to the log. */
public class v implements t_2 {

    @Override
    public void a(zzgh entry) {
        if (entry != null) {
            Log.w("BillingClient", "api " + entry.apiType + " failed (" + entry.reason + "): " + entry.result.a);
        }
    }
}
