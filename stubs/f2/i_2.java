// Stand-in for Play Billing (com.android.billingclient:billing 6.2.1): not the real library; only the members this app calls.
package f2;

import com.android.billingclient.api.Purchase;

import java.util.List;

/** PurchasesUpdatedListener under its R8 name; c = onPurchasesUpdated. */
public interface i_2 {

    void c(g_2 billingResult, List<Purchase> purchases);
}
