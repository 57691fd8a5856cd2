/*
 * Wraps one Play Billing client for the activity, and connect must be called after construction.
 * When setup finishes with OK, the client queries in-app purchases, and each owned upgrade found
 * is handed to the activity as an already-owned result. Any other setup code shows an error popup.
 * startPurchase opens the buy flow only on a ready client, and every failure it meets is reported
 * through the activity.
 */
package v2;

import android.util.Log;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import app.firetv.listeners.RestoreFailedSnackbar;
import app.status.AdTracker;
import de.zallarex.screen.mirroring.app.firetv.MainActivity;
import de.zallarex.screen.mirroring.app.firetv.R;

import java.util.Collections;
import java.util.List;

/**
 * Play Billing for the one in-app product R.string.upgrade_sku. Purchase results go to MainActivity's
 * c(...); a purchase the store already holds is restored once the client has connected.
 */
public class BillingManager implements BillingClientStateListener, PurchasesResponseListener {

    public final MainActivity activity;
    public androidx.fragment.app.h billingClient;

    public BillingManager(MainActivity activity) {
        this.activity = activity;
        // The activity, not this class, is set as the purchase listener, so results of launched
        // flows go straight to it.
        billingClient = BillingClient.newBuilder(activity).setListener(activity).enablePendingPurchases().build();
    }

    // Play Billing needs Google Play services on the device
    public boolean isAvailable() {
        return AdTracker.isPlayServicesAvailable(activity);
    }

    public boolean isReady() {
        return billingClient.isReady();
    }

    public void connect() {
        billingClient.startConnection(this);
    }

    // nothing to connect to: a purchase attempt reports the error to the user
    public void handleUnavailable() {
        Log.w("de.zallarex.screen.mirroring.app.firetv.MainActivityBase", "Billing unavailable: no Google Play services");
    }

    public void startPurchase() {
        startPurchase(true);
    }

    // showOverlay: the overlay covers the screen until the purchase result arrives
    public void startPurchase(boolean showOverlay) {
        // Without a ready client (before setup finishes, or after a disconnect), the error is
        // reported before the overlay is touched, so the screen is not covered.
        if (!billingClient.isReady()) {
            activity.reportPurchaseError("Purchase - Billing not ready");
            return;
        }
        if (showOverlay) {
            activity.overlayLayout.setVisibility(View.VISIBLE);
        }
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(activity.getString(R.string.upgrade_sku)).build();
        // A code other than OK goes into the error text; for example, 7 gives "Purchase - Billing
        // Code 7".
        int responseCode = billingClient.launchBillingFlow(activity, params).a;
        if (responseCode != BillingResponseCode.OK) {
            activity.reportPurchaseError("Purchase - Billing Code " + responseCode);
        }
    }

    @Override
    public void onBillingSetupFinished(f2.g_2 billingResult) {
        // Restoring runs only after a successful setup, because the query needs a connected
        // client; its answer arrives in onQueryPurchasesResponse with this object as listener.
        if (billingResult.a == BillingResponseCode.OK) {
            // restore
            billingClient.queryPurchasesAsync(BillingClient.ProductType.INAPP, this);
        } else {
            activity.showPurchaseErrorPopup("Billing setup - Code " + billingResult.a);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only logged: nothing reconnects here, so later purchases report "Billing not ready"
        // until connect is called again.
        Log.w("de.zallarex.screen.mirroring.app.firetv.MainActivityBase", "Billing service disconnected");
    }

    @Override
    public void onQueryPurchasesResponse(f2.g_2 billingResult, List<Purchase> purchases) {
        if (billingResult.a != BillingResponseCode.OK) {
            // The snackbar is posted to the UI thread because this listener may be called off it;
            // a failed query restores nothing.
            activity.runOnUiThread(new RestoreFailedSnackbar(activity));
            return;
        }
        // Nothing is restored while checkPiracy is set, and products other than the upgrade SKU
        // are ignored.
        for (Purchase purchase : purchases) {
            // an owned Pro purchase counts as restored, once
            if (!activity.checkPiracy && purchase.a() == Purchase.PurchaseState.PURCHASED
                    && purchase.b().contains(activity.getString(R.string.upgrade_sku))) {
                // The restore is handed over as an ITEM_ALREADY_OWNED result with an empty message
                // and a list holding only this purchase.
                activity.c(new f2.g_2(BillingResponseCode.ITEM_ALREADY_OWNED, ""), Collections.singletonList(purchase));
            }
        }
    }
}
