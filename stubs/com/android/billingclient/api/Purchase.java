// Stand-in for Play Billing (com.android.billingclient:billing 6.2.1): not the real library; only the members this app calls.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A purchase parsed from the store's JSON; a() = getPurchaseState, b() = getProducts, c = the parsed JSON. */
public class Purchase {

    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    public final JSONObject c;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        c = new JSONObject(jsonPurchaseInfo);
    }

    // store JSON states: 0 purchased, 4 pending; any other is unspecified here
    public int a() {
        switch (c.optInt("purchaseState", 0)) {
            case 0:
                return PurchaseState.PURCHASED;
            case 4:
                return PurchaseState.PENDING;
            // Play Billing's getPurchaseState returns PURCHASED for every store state except 4, so
            // a state of 1 gives PURCHASED there but UNSPECIFIED_STATE in this stub.
            default:
                return PurchaseState.UNSPECIFIED_STATE;
        }
    }

    public List<String> b() {
        List<String> products = new ArrayList<>();
        JSONArray ids = c.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                products.add(ids.optString(i));
            }
        } else if (c.has("productId")) {
            products.add(c.optString("productId"));
        }
        return products;
    }
}
