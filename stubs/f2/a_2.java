// Stand-in for Play Billing (com.android.billingclient:billing 6.2.1): not the real library; only the members this app calls.
package f2;

/** AcknowledgePurchaseParams under its R8 name: a = purchase token. */
public final class a_2 {

    public String a;
}
