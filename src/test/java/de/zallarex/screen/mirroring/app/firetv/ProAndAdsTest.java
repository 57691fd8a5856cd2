/*
 * Tests the Pro upgrade and the ads a free user meets, each against a freshly started
 * MainActivity. One group covers the places that start a purchase and the purchaseSource each one
 * records. Another covers purchase states delivered through BillingClient's test hooks and what
 * each makes the screen show, and billing and restore errors with their store, settings and
 * support actions. The rest cover the watch-ad gate before mirroring and the DNS ad-blocker check.
 * Private helpers read the latest alert dialog, the snackbar and the analytics events, and press
 * buttons with a looper idle so the UI has settled before any assert.
 */
package de.zallarex.screen.mirroring.app.firetv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static de.zallarex.screen.mirroring.app.firetv.MainTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Pro upgrade (purchase flow and results) and the ads a free user sees. */
@RunWith(RobolectricTestRunner.class)
public class ProAndAdsTest {

    @Test
    public void upgradeEntriesStartThePurchaseThroughTheStoreChooserAndUnpaidIsCancelled() {
        MainActivity a = start();
        // Installs both store packages so the upgrade goes through the store chooser dialog.
        for (String store : new String[]{"com.android.vending", "com.amazon.venezia"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = store;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = store;
            shadowOf(a.getPackageManager()).installPackage(info);
        }
        click(a, R.id.helpButton);
        click(a, R.id.upgradeButton);
        // Each way into the upgrade records its own source name.
        assertEquals("layout_upgrade", a.purchaseSource);
        AlertDialog chooser = dialog();
        assertEquals(a.getString(R.string.upgrade_stores_title), title(chooser));
        // No snackbar until the chooser has been answered.
        assertNull(snack(a));
        // A chosen store with no purchase delivered ends as cancelled, and checkPiracy stays
        // false.
        press(chooser, DialogInterface.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.upgrade_snackbar_purchase_canceled), snack(a));
        assertFalse(a.checkPiracy);

        // a free user's Pro setting: the hint's action starts the purchase
        ((ViewGroup) a.qualityToggle).getChildAt(2).performClick();
        idle();
        // For a free user the third option is not taken: the toggle falls back to 1 and shows the
        // upgrade hint.
        assertEquals(1, a.qualityToggle.value);
        assertEquals(a.getString(R.string.upgrade_snackbar_settings_msg), snack(a));
        snackAction(a).performClick();
        idle();
        assertEquals("snackbar_upgrade_settings", a.purchaseSource);
        // The hint's action opens a new chooser, not the earlier one.
        assertNotSame(chooser, dialog());
        assertEquals(a.getString(R.string.upgrade_stores_title), title(dialog()));
    }

    @Test
    public void bannerPlaceholderStartsThePurchaseAndADeliveredPurchaseMakesPro() {
        MainActivity a = start();
        // One second of looper time brings up the banner wrapper with its tappable placeholder
        // inside.
        idleFor(1000);
        assertEquals(View.VISIBLE, a.adBannerWrapper.getVisibility());
        assertEquals(View.VISIBLE, a.adBannerWrapperInner.getVisibility());
        click(a, R.id.adBannerWrapperInner);
        assertEquals("ad_banner_dummy", a.purchaseSource);
        assertEquals(a.getString(R.string.upgrade_snackbar_purchase_canceled), snack(a));

        // A purchased state makes the user Pro: the flag is stored, the banner and the upgrade
        // button are hidden, HD is switched on and the purchase is acknowledged.
        Purchase purchase = BillingClient.testPurchase(a.getString(R.string.upgrade_sku), Purchase.PurchaseState.PURCHASED);
        idle();
        assertTrue(a.checkPiracy);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("iapPurchasedPro", false));
        assertEquals(a.getString(R.string.upgrade_snackbar_purchased), snack(a));
        assertEquals(View.GONE, a.adBannerWrapper.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.upgradeButton).getVisibility());
        assertTrue(purchase.c.optBoolean("acknowledged"));
        assertTrue(a.hdSwitch.isChecked());
        // The success event keeps the source that started the purchase, even though the purchase
        // arrived separately.
        assertEquals("ad_banner_dummy", lastEvent("purchase_success").getString("purchase_source"));
        // settings unlocked
        ((ViewGroup) a.qualityToggle).getChildAt(2).performClick();
        idle();
        // With Pro the third option is taken and stores a resolution of 1080.
        assertEquals(2, a.qualityToggle.value);
        assertEquals(1080, PreferenceManager.getDefaultSharedPreferences(a).getInt("resolutionRate", 0));
    }

    @Test
    public void pendingAndUnspecifiedPurchasesShowDialogsAndOwnedIsRestored() {
        MainActivity a = start();
        String sku = a.getString(R.string.upgrade_sku);
        // A pending purchase shows its dialog and does not make the user Pro.
        BillingClient.testPurchase(sku, Purchase.PurchaseState.PENDING);
        idle();
        assertEquals(a.getString(R.string.upgrade_popup_purchase_pending_title), title(dialog()));
        // An unspecified state is an error whose message includes the unspecified-state text.
        BillingClient.testPurchase(sku, Purchase.PurchaseState.UNSPECIFIED_STATE);
        idle();
        assertEquals(a.getString(R.string.upgrade_popup_purchase_error_title), title(dialog()));
        assertTrue(message(dialog()).contains(a.getString(R.string.upgrade_purchase_state_unspecified)));
        assertFalse(a.checkPiracy);

        // The next billing call answers ITEM_ALREADY_OWNED, which is handled as a restore.
        BillingClient.testNextResult(BillingResponseCode.ITEM_ALREADY_OWNED);
        click(a, R.id.toolbar);
        a.findViewById(R.id.proButton).performClick();
        // The overlay covers the screen until the posted billing result has run.
        assertEquals(View.VISIBLE, a.overlayLayout.getVisibility());
        idle();
        assertEquals(View.GONE, a.overlayLayout.getVisibility());
        assertEquals(a.getString(R.string.upgrade_snackbar_restored), snack(a));
        assertTrue(a.checkPiracy);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("iapPurchasedPro", false));
        assertEquals(View.GONE, a.adBannerWrapper.getVisibility());
    }

    @Test
    public void purchaseAndRestoreErrorsOfferTheStoreSettingsAndSupport() {
        MainActivity a = start();
        // ERROR is billing response code 6, which the popup shows as "Purchase - Billing Code 6".
        BillingClient.testNextResult(BillingResponseCode.ERROR);
        click(a, R.id.helpButton);
        click(a, R.id.upgradeButton);
        AlertDialog popup = dialog();
        assertEquals(a.getString(R.string.upgrade_popup_purchase_error_title), title(popup));
        assertTrue(message(popup).contains("Purchase - Billing Code 6"));
        assertNotNull(lastEvent("purchase_error"));
        // Positive opens the store page of the package name plus ".pro", negative the system
        // settings, neutral a support dialog prefilled with the error text.
        press(popup, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals("market://details?id=" + a.getPackageName() + ".pro", store.getDataString());
        press(popup, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        press(popup, DialogInterface.BUTTON_NEUTRAL);
        assertSupportDialog(a, "Purchase - Billing Code 6");

        // the store cannot be set up: restore error with Settings and Support
        a.billingManager.onBillingSetupFinished(new f2.g_2(BillingResponseCode.BILLING_UNAVAILABLE, ""));
        idle();
        // A billing setup that ends with BILLING_UNAVAILABLE, code 3, gives the restore error
        // popup; its support dialog starts empty.
        AlertDialog restore = dialog();
        assertEquals(a.getString(R.string.upgrade_popup_restore_error_title), title(restore));
        assertTrue(message(restore).contains("Billing setup - Code 3"));
        press(restore, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        press(restore, DialogInterface.BUTTON_NEUTRAL);
        assertSupportDialog(a, "");
        // the owned purchases cannot be read: snackbar with a Support action
        a.billingManager.onQueryPurchasesResponse(new f2.g_2(BillingResponseCode.SERVICE_UNAVAILABLE, ""), Collections.<Purchase>emptyList());
        idle();
        // A failed query of owned purchases only shows a snackbar whose action opens support; none
        // of these errors makes the user Pro.
        assertEquals(a.getString(R.string.upgrade_snackbar_restore_failed), snack(a));
        snackAction(a).performClick();
        idle();
        assertSupportDialog(a, "");
        assertFalse(a.checkPiracy);
    }

    @Test
    public void freeStartShowsTheWatchAdCountdownAndNoFillEndsInTheHouseAdThenMirroring() {
        MainActivity a = start();
        addTv();
        click(a, R.id.startButton);
        AlertDialog ad = dialog();
        assertEquals(a.getString(R.string.mirror_ad_msg), message(ad));
        // The positive button of the watch-ad dialog leads to the upgrade instead.
        press(ad, DialogInterface.BUTTON_POSITIVE);
        assertEquals("popup_watch_ad_to_mirror", a.purchaseSource);
        assertEquals(a.getString(R.string.upgrade_snackbar_purchase_canceled), snack(a));

        click(a, R.id.startButton);
        ad = dialog();
        Button watch = ad.getButton(DialogInterface.BUTTON_NEGATIVE);
        // Shortly after opening, the watch button is disabled and shows the seconds left, starting
        // at 9; after 9 s more it is enabled and shows its plain label.
        idleFor(100);
        assertFalse(watch.isEnabled());
        assertEquals(a.getString(R.string.mirror_ad_btn_watch) + " (9)", watch.getText().toString());
        idleFor(9000);
        assertTrue(watch.isEnabled());
        assertEquals(a.getString(R.string.mirror_ad_btn_watch), watch.getText().toString());
        watch.performClick();
        idle();
        // With no ad to show, the loading dialog closes and a house ad takes its place; capture is
        // asked for only once that ad is confirmed.
        assertFalse(a.loadingDialog.isShowing());
        AlertDialog house = dialog();
        assertEquals(a.getString(R.string.qr_ad_title), title(house));
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        press(house, DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivityBase.REQUEST_PROJECTION, shadowOf(a).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void rewardedAdSkippedOffersProAndEarnedStartsMirroring() {
        MainActivity a = start();
        addTv();
        // an interstitial stood in once, and the capture was refused: a later skip still earns nothing
        InterstitialAd.testFill = true;
        // Watches with only the interstitial filling, then refuses the capture the watch led to.
        watchAd(a);
        ShadowActivity.IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        RewardedAd.testFill = true;
        RewardedAd.testSkip = true;
        watchAd(a);
        // A skipped rewarded ad shows the skip snackbar and asks for no capture; its action opens
        // the upgrade screen.
        assertEquals(a.getString(R.string.mirror_ad_skipped), snack(a));
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        snackAction(a).performClick();
        idle();
        assertTrue(a.dialogShown);
        assertTrue(a.findViewById(R.id.upgradeButton).isShown());

        RewardedAd.testSkip = false;
        // Watched to the end, the rewarded ad leads to the capture request.
        watchAd(a);
        assertEquals(MainActivityBase.REQUEST_PROJECTION, shadowOf(a).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void dnsAdBlockerShowsItsDialogOnce() throws Exception {
        File hosts = new File(System.getProperty("jdk.net.hosts.file"));
        byte[] original = Files.readAllBytes(hosts.toPath());
        try {
            Files.write(hosts.toPath(), (new String(original) + "\n0.0.0.0 googleads.g.doubleclick.net\n").getBytes());
            MainActivity a = start();
            // The check runs off the main thread: it is polled up to 100 times, 20 ms apart (2 s
            // at most), idling each time so its posted result can run.
            for (int i = 0; i < 100 && adblockerDialogs(a) == 0; i++) {
                Thread.sleep(20);
                idle();
            }
            assertEquals(1, adblockerDialogs(a));
            assertTrue(a.adblockerDialogShown);
            assertNotNull(lastEvent("dns_adblocker"));
            // A second run while the dialog is up adds no second dialog.
            new DnsAdblockCheckTask(a).execute().get();
            idle();
            assertEquals(1, adblockerDialogs(a));

            press(dialog(), DialogInterface.BUTTON_POSITIVE);
            // The positive button clears the shown flag and starts the upgrade from this popup.
            assertFalse(a.adblockerDialogShown);
            assertEquals("popup_external_adblocker_detected", a.purchaseSource);
            assertEquals(a.getString(R.string.upgrade_snackbar_purchase_canceled), snack(a));
        } finally {
            Files.write(hosts.toPath(), original);
        }
    }

    private static void watchAd(MainActivity a) {
        // Opens the watch-ad dialog, waits out the nine-second countdown and presses the watch
        // button.
        click(a, R.id.startButton);
        idleFor(9000);
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
    }

    private static int adblockerDialogs(MainActivity a) {
        int n = 0;
        // Counts every dialog shown so far with the ad-blocker title, not only the latest, so a
        // duplicate would be seen.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && a.getString(R.string.browser_adblocker_detect_title).equals(title((AlertDialog) d))) {
                n++;
            }
        }
        return n;
    }

    private static void assertSupportDialog(MainActivity a, String text) {
        AlertDialog support = dialog();
        assertEquals(a.getString(R.string.main_support_title), title(support));
        // The support dialog's view is the EditText prefilled with the error text, or empty.
        assertEquals(text, ((EditText) shadowOf(support).getView()).getText().toString());
        support.dismiss();
    }

    private static Bundle lastEvent(String name) {
        // Searches from the newest event: a match without parameters gives an empty Bundle, and
        // null means no such event was logged.
        for (int i = FirebaseAnalytics.events.size() - 1; i >= 0; i--) {
            Pair<String, Bundle> e = FirebaseAnalytics.events.get(i);
            if (e.first.equals(name)) {
                return e.second == null ? new Bundle() : e.second;
            }
        }
        return null;
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String title(AlertDialog d) {
        return String.valueOf(shadowOf(d).getTitle());
    }

    private static String message(AlertDialog d) {
        return String.valueOf(shadowOf(d).getMessage());
    }

    private static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        idle();
    }

    private static String snack(MainActivity a) {
        TextView text = a.findViewById(R.id.snackbar_text);
        // null when no snackbar is on screen.
        return text == null ? null : text.getText().toString();
    }

    private static View snackAction(MainActivity a) {
        // The action view is the second child of the layout that holds the snackbar text.
        return ((ViewGroup) a.findViewById(R.id.snackbar_text).getParent()).getChildAt(1);
    }
}
