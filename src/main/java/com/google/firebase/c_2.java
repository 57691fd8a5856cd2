/*
 * The single shared instance h serves as the acknowledge callback. Each answer becomes one info
 * line under the main activity's tag, with billingResult.a after "Code".
 */
package com.google.firebase;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;

/**
 * The app's acknowledge-purchase listener (kept under the name R8 gave it); the answer is only logged.
 */
public final class c_2 implements AcknowledgePurchaseResponseListener {

    public static final c_2 h = new c_2();

    @Override
    public void c(f2.g_2 billingResult) {
        Log.i("de.zallarex.screen.mirroring.app.firetv.MainActivityBase", "acknowledgePurchase: Code " + billingResult.a);
    }
}
