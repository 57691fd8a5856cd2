// Stand-in for Play Billing (com.android.billingclient:billing 6.2.1): not the real library; only the members this app calls.
package f2;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;

import java.util.concurrent.Callable;

/** The acknowledge task (R8 lambda group; kind 2 = acknowledge): marks the purchase acknowledged and answers. */
public final class o_2 implements Callable<Object> {

    private final d client;
    private final a_2 params;
    private final AcknowledgePurchaseResponseListener listener;

    public o_2(d client, a_2 params, AcknowledgePurchaseResponseListener listener, int kind) {
        this.client = client;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Object call() {
        listener.c(client.acknowledge(params.a));
        return null;
    }
}
