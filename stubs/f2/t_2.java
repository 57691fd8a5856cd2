// Stand-in for Play Billing (com.android.billingclient:billing 6.2.1): not the real library; only the members this app calls.
package f2;

import com.google.android.gms.internal.play_billing.zzgh;

/** The client's failure logger under its R8 name. */
public interface t_2 {

    void a(zzgh entry);
}
