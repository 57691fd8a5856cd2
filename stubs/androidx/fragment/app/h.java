// Stand-in for Play Billing (com.android.billingclient:billing 6.2.1): not the real library; only the members this app calls.
package androidx.fragment.app;

import android.app.Activity;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.PurchasesResponseListener;

/** The billing client under its R8 name (BillingClient); the implementation is f2.d. */
public abstract class h {

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract boolean isReady();

    public abstract f2.g_2 launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract void queryPurchasesAsync(String productType, PurchasesResponseListener listener);
}
