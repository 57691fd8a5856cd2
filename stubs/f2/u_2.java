// Stand-in for Play Billing (com.android.billingclient:billing 6.2.1): not the real library; only the members this app calls.
package f2;

/** The library's fixed results under their R8 names. */
public final class u_2 {

    public static final g_2 l = new g_2(-1, "Service connection is disconnected.");
    public static final g_2 i = new g_2(5, "Invalid purchase token.");
    public static final g_2 b = new g_2(3, "Google Play In-app Billing API version is less than 9");
}
