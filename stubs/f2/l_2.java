// Stand-in for Play Billing (com.android.billingclient:billing 6.2.1): not the real library; only the members this app calls.
package f2;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;

/** The acknowledge timeout (R8 lambda group): logs and answers SERVICE_TIMEOUT. */
public final class l_2 implements Runnable {

    private final d client;
    private final AcknowledgePurchaseResponseListener listener;

    public l_2(d client, AcknowledgePurchaseResponseListener listener, int kind) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void run() {
        g_2 result = new g_2(-3, "Timeout communicating with service.");
        client.f.a(s_2.b(24, 3, result));
        listener.c(result);
    }
}
