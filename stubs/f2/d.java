// Stand-in for Play Billing (com.android.billingclient:billing 6.2.1): not the real library; only the members this app calls.
package f2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * The client (BillingClientImpl under its R8 name). There is no store on this machine: it connects, holds no
 * purchase and every purchase flow answers USER_CANCELED; only the test hooks in BillingClient add a purchase
 * or choose the next flow's code. Every answer is posted to the main thread.
 */
public class d extends BillingClient {

    /** The last built client; the test hooks act on it. */
    public static d last;

    public t_2 f = new v();
    /** Acknowledge supported (zzn). */
    public boolean l = true;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final List<Purchase> purchases = new ArrayList<>();
    public int nextResult = BillingResponseCode.USER_CANCELED;
    private final i_2 listener;
    private boolean connected;

    public d(i_2 listener) {
        this.listener = listener;
        last = this;
    }

    @Override
    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(() -> {
            connected = true;
            stateListener.onBillingSetupFinished(new g_2(BillingResponseCode.OK, ""));
        });
    }

    @Override
    public boolean isReady() {
        return g();
    }

    public boolean g() {
        return connected;
    }

    @Override
    public g_2 launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return u_2.l;
        }
        final g_2 result = new g_2(nextResult, "");
        nextResult = BillingResponseCode.USER_CANCELED;
        handler.post(() -> listener.c(result, null));
        return new g_2(BillingResponseCode.OK, "");
    }

    @Override
    public void queryPurchasesAsync(String productType, final PurchasesResponseListener responseListener) {
        final g_2 result = connected ? new g_2(BillingResponseCode.OK, "") : u_2.l;
        final List<Purchase> list = connected ? new ArrayList<>(purchases) : new ArrayList<Purchase>();
        handler.post(() -> responseListener.onQueryPurchasesResponse(result, list));
    }

    /** Runs the task on the handler (no service call can block here, so the timeout is never needed). */
    public Future<?> p(Callable<?> task, long timeoutMs, Runnable onTimeout, Handler taskHandler) {
        FutureTask<?> future = new FutureTask<>(task);
        taskHandler.post(future);
        return future;
    }

    public Handler l() {
        return Looper.myLooper() == null ? handler : new Handler(Looper.myLooper());
    }

    public g_2 n() {
        return connected ? new g_2(BillingResponseCode.ERROR, "An internal error occurred.") : u_2.l;
    }

    g_2 acknowledge(String token) {
        for (Purchase purchase : purchases) {
            if (purchase.c.optString("purchaseToken").equals(token)) {
                try {
                    purchase.c.put("acknowledged", true);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                return new g_2(BillingResponseCode.OK, "");
            }
        }
        return new g_2(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
    }

    public Purchase addPurchase(String productId, int purchaseState) {
        int jsonState = purchaseState == Purchase.PurchaseState.PURCHASED ? 0
                : purchaseState == Purchase.PurchaseState.PENDING ? 4 : 1;
        final Purchase purchase;
        try {
            purchase = new Purchase("{\"productId\":\"" + productId + "\",\"purchaseToken\":\"token-" + productId
                    + "\",\"purchaseState\":" + jsonState + ",\"acknowledged\":false}", "");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        purchases.add(purchase);
        handler.post(() -> listener.c(new g_2(BillingResponseCode.OK, ""), Collections.singletonList(purchase)));
        return purchase;
    }
}
