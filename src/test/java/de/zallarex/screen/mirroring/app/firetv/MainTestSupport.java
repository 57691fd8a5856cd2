/*
 * Starts MainActivity in a known state for the Robolectric tests and then drives it. start()
 * clears the static flags on MainActivityBase, the database and the ad fill switches, all of which
 * outlive one test in the same JVM. It then marks the intro as seen and builds the activity
 * through setup(). Every helper that acts on the screen (start, startPro, addTv, click) drains the
 * paused main looper before returning, so work the activity posted has run before the caller
 * asserts.
 */
package de.zallarex.screen.mirroring.app.firetv;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Starts the main screen as the launcher does, with the shared state of earlier tests cleared. */
final class MainTestSupport {

    private MainTestSupport() {
    }

    /**
     * Replaced by every start(), so it always holds the controller of the most recent screen.
     */
    static ActivityController<MainActivity> controller;

    /** The main screen after its first start (the intro already shown), as a free user. */
    static MainActivity start() {
        MainActivityBase.castingActive = false;
        MainActivityBase.serviceRunning = false;
        MainActivityBase.mediaProjection = null;
        FirebaseDatabase.reset();
        AdView.testFill = false;
        RewardedAd.testFill = false;
        RewardedAd.testSkip = false;
        InterstitialAd.testFill = false;
        // commit() writes synchronously, so the flag is stored before the activity is built and
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("introShown", true).commit();
        // setup() runs the activity through create, start and resume in one call.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs what the lifecycle callbacks posted, so the returned screen is settled.
        idle();
        return controller.get();
    }

    /** The main screen of a user who has bought Pro through the store. */
    static MainActivity startPro() {
        MainActivity activity = start();
        // Reports the app's own upgrade SKU as purchased on an already running screen; the idle
        // lets the billing callback turn the user Pro before the activity is returned.
        BillingClient.testPurchase(activity.getString(R.string.upgrade_sku), Purchase.PurchaseState.PURCHASED);
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        // Advances the main looper's clock by the given time and runs every task that falls due
        // within it, as countdowns and delayed steps need.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A Fire TV found on the network. */
    static ConnectableDevice addTv() {
        // The device must also reach DiscoveryManager; the idle lets the screen react to the found
        // device before it is returned.
        ConnectableDevice tv = new ConnectableDevice("192.0.2.30", "Living room", "AFTMM");
        DiscoveryManager.testAddDevice(tv);
        idle();
        return tv;
    }

    static void click(MainActivity activity, int id) {
        // findViewById throws a NullPointerException here when the id is not in the current
        // layout.
        activity.findViewById(id).performClick();
        idle();
    }

    /** Every text on screen, one a line. */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // isShown() is false when the view or any ancestor is not visible, so hidden texts are
        // left out; the walk is depth first in child order.
        if (view instanceof TextView && view.isShown()) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
