// Stand-in for Play Billing (com.android.billingclient:billing 6.2.1): not the real library; only the members this app calls.
package f2;

/** BillingResult under its R8 name: a = response code, b = debug message. */
public final class g_2 {

    public int a;
    public String b;

    public g_2(int responseCode, String debugMessage) {
        a = responseCode;
        b = debugMessage;
    }
}
