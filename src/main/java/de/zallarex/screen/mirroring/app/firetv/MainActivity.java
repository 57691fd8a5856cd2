/*
 * Runs the ad and in-app upgrade flow of the main screen, on top of the views and state that
 * MainActivityBase holds. initAds wires callbacks that the rewarded and interstitial ads share.
 * Once the Mobile Ads SDK reports ready, it builds the AdRequest that every ad load reuses and
 * starts loadBannerAd, which waits for setupBannerViews' first layout pass. A rewarded ad loads
 * first, then an interstitial if that fails, and QrScannerAdTask runs last. Purchases start in
 * startUpgrade through BillingManager, and their results come back into c, which sets the pro
 * flags and preferences, shows feedback and logs analytics.
 */
package de.zallarex.screen.mirroring.app.firetv;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.Purchase;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzgh;
import com.google.android.gms.measurement.internal.AppHelpers;
import com.google.android.material.snackbar.Snackbar;

import app.firetv.listeners.PurchasePendingDialog;
import app.firetv.listeners.QrScannerAdTask;
import app.firetv.listeners.RestoreErrorDialog;
import v2.BillingManager;
import app.status.AdTracker;
import strings.SafeStringBuilder;

import f2.u_2;
import f2.v;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class MainActivity extends MainActivityBase implements f2.i_2 {

    /**
     * Kept so that loadBannerAd can build a fresh request on every banner reload; it stays null
     * until MobileAds initialization completes in initAds, so no ad load can build a request
     * before then.
     */
    public AdRequest.Builder adRequestBuilder;
    /**
     * Shared by loadRewardedAd and the interstitial fallback, and replaced by loadBannerAd each
     * time it builds a banner request, so those loads always use the most recent request built
     * from adRequestBuilder.
     */
    public AdRequest adRequest;

    /**
     * Outer container: its height is set to the adaptive banner height, and each new AdView is
     * added to it.
     */
    public RelativeLayout adBannerWrapper;
    /**
     * Clickable placeholder that starts the upgrade. It is hidden once a banner loads and shown
     * again whenever a banner load fails.
     */
    public RelativeLayout adBannerWrapperInner;
    public AdView adView;
    /**
     * Becomes true only in the first global layout pass of adBannerWrapper, and only if
     * checkPiracy was false at that moment; loadBannerAd will not create an AdView until it is
     * true.
     */
    public boolean bannerReady = false;

    public InterstitialAd interstitialAd;
    public RewardedAd rewardedAd;
    /**
     * Set once an interstitial has been told to show and cleared by the shared dismiss callback,
     * so that closing an interstitial, which grants no reward, still leads to connect().
     */
    public boolean interstitialShowing;
    /**
     * Raised by rewardListener while a rewarded ad is on screen. It is cleared when an ad is
     * shown, fails to show or is dismissed, so it reflects only the current ad.
     */
    public boolean rewardEarned;
    /**
     * One instance serves both the rewarded and the interstitial ad, so its dismiss handler tells
     * them apart only through rewardEarned and interstitialShowing.
     */
    public FullScreenContentCallback fullScreenCallback;
    public OnUserEarnedRewardListener rewardListener;
    public RewardedAdLoadCallback rewardedLoadCallback;
    /**
     * Spinner shown while an ad loads; both ad load callbacks and dismissAdLoadingDialog close it,
     * each only after checking it is non-null and showing.
     */
    public ProgressDialog loadingDialog;

    public BillingManager billingManager;

    /**
     * Index of the first element, used in c to read the first purchase and its first product
     * string.
     */
    public static final int zeroValue = 0;

    /**
     * Starts a connection only when the billing service is available and not yet ready, so calls
     * made while ready start no second connection; an unavailable service goes to
     * handleUnavailable instead. createBillingManager must have run first.
     */
    @Override
    public void connectBilling() {
        if (billingManager.isAvailable()) {
            if (!billingManager.isReady()) {
                billingManager.connect();
            }
        } else {
            billingManager.handleUnavailable();
        }
    }

    /**
     * Posts to the UI thread so any thread may call it. The null and isShowing checks make a
     * repeat call a no-op, as well as a call after showAdLoadingDialog failed to show its dialog.
     */
    @Override
    public void dismissAdLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void hideBannerAd() {
        adBannerWrapper.setVisibility(View.GONE);
    }

    /**
     * The result arrives in rewardedLoadCallback, which shows the ad or falls back to an
     * interstitial. adRequest is assigned only when MobileAds initialization completes in initAds,
     * so this call belongs after that point.
     */
    @Override
    public void loadRewardedAd() {
        // load reward video
        String adUnitId = getResources().getString(R.string.admob_rewarded_video_id);
        RewardedAd.load(appContext, adUnitId, adRequest, rewardedLoadCallback);
    }

    /**
     * Must run for loadBannerAd to get past its polling, because the layout listener registered
     * here is the only code that sets bannerReady.
     */
    @Override
    public void setupBannerViews() {
        adBannerWrapper = findViewById(R.id.adBannerWrapper);
        // The listener removes itself at the end of its first call, so checkPiracy is tested once,
        // at the first layout pass. If checkPiracy is true then, the wrapper keeps its layout
        // visibility and bannerReady stays false for good.
        adBannerWrapper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if (!checkPiracy) {
                    adBannerWrapper.setVisibility(View.VISIBLE);
                    if (!bannerReady) {
                        bannerReady = true;
                    }
                }
                adBannerWrapper.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        adBannerWrapperInner = findViewById(R.id.adBannerWrapperInner);

        adBannerWrapperInner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded so that the purchase_success event in c reports the banner placeholder
                // as where the upgrade started.
                purchaseSource = "ad_banner_dummy";
                // false makes startUpgrade use billingManager.startPurchase(false) rather than the
                // no-argument variant that startUpgradeWithOverlay leads to.
                startUpgrade(false);
            }
        });
    }

    /**
     * All ad callbacks are created before MobileAds.initialize is called, so they exist by the
     * time any ad load needs them; the banner starts only from the initialization callback, once
     * adRequest has been built.
     */
    @Override
    public void initAds() {
        // ad handlers
        rewardListener = new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                rewardEarned = true;
            }
        };

        fullScreenCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                rewardedAd = null;
                // Closing after a reward, or closing an interstitial, proceeds to connect(). A
                // rewarded ad closed before its reward instead shows a snackbar that offers the
                // pro option. Trace: onAdShowedFullScreenContent clears rewardEarned,
                // rewardListener sets it to true, and the check here then passes.
                if (rewardEarned || interstitialShowing) {
                    connect();
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Snackbar snackbar = Snackbar.make(contentView, getResources().getString(R.string.mirror_ad_skipped), Snackbar.LENGTH_LONG);
                            snackbar.setActionTextColor(Color.WHITE);
                            // setDuration(10000) overrides LENGTH_LONG and keeps the notice up for
                            // ten seconds.
                            snackbar.setDuration(10000);
                            snackbar.addCallback(new Snackbar.Callback() {
                                @Override
                                public void onDismissed(Snackbar transientBottomBar, int event) {
                                }

                                @Override
                                public void onShown(Snackbar transientBottomBar) {
                                }
                            });

                            snackbar.setAction(getResources()
                                    .getString(R.string.mirror_ad_btn_pro), new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    // The pro action does not connect: it marks dialogShown, shows
                                    // connectPanel and hides connectedLayout and mirrorLayout.
                                    dialogShown = true;
                                    connectPanel.setVisibility(View.VISIBLE);
                                    connectedLayout.setVisibility(View.GONE);
                                    mirrorLayout.setVisibility(View.GONE);
                                }
                            });

                            View v = snackbar.getView();
                            v.setBackgroundColor(getResources().getColor(R.color.colorBlack));
                            AppHelpers.styleTextAndShow(v.findViewById(R.id.snackbar_text), Color.WHITE, 4, snackbar);
                        }
                    });
                }
                // Both flags are cleared after the decision is made, so the next ad of either type
                // starts from false.
                rewardEarned = false;
                interstitialShowing = false;
            }

            // A failed show never reaches connect(); it clears only rewardEarned and shows the
            // same pro-offering snackbar with the not-displayed text.
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when fullscreen content failed to show.
                rewardEarned = false;
                runOnUiThread(new Runnable() {
                    public void run() {
                        Snackbar snackbar = Snackbar.make(contentView, getResources().getString(R.string.mirror_ad_not_displayed), Snackbar.LENGTH_LONG);
                        snackbar.setActionTextColor(Color.WHITE);
                        snackbar.setDuration(10000);
                        snackbar.setAction(getResources()
                                .getString(R.string.mirror_ad_btn_pro), new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                dialogShown = true;
                                connectPanel.setVisibility(View.VISIBLE);
                                connectedLayout.setVisibility(View.GONE);
                                mirrorLayout.setVisibility(View.GONE);
                            }
                        });
                        View v = snackbar.getView();
                        v.setBackgroundColor(getResources().getColor(R.color.colorBlack));
                        AppHelpers.styleTextAndShow(v.findViewById(R.id.snackbar_text), Color.WHITE, 4, snackbar);
                    }
                });
            }

            // Clearing rewardEarned when an ad appears drops any reward left over from an earlier
            // ad before this ad can grant a new one.
            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                rewardEarned = false;
            }
        };

        rewardedLoadCallback =
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        // The spinner is dismissed before show(), so it is closed on the success
                        // path as well as on the failure paths below.
                        rewardedAd = ad;
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // The else branch runs only if the SDK hands over a null ad, and then
                        // calls connect() without showing any ad.
                        if (rewardedAd != null) {
                            // The callback must be attached before show() so that this ad's
                            // dismiss and failure events reach fullScreenCallback.
                            rewardedAd.setFullScreenContentCallback(fullScreenCallback);
                            rewardedAd.show(instance, rewardListener);
                        } else {
                            connect();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // A failed rewarded load falls back to an interstitial with the same
                        // adRequest; QrScannerAdTask runs only if that load fails too.
                        rewardedAd = null;
                        rewardEarned = false;

                        // load interstitial instead
                        String adUnitIdInter = getResources().getString(R.string.admob_interstitial_id);
                        InterstitialAd.load(appContext, adUnitIdInter, adRequest,
                                new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                                        interstitialAd = ad;
                                        Log.i("de.zallarex.screen.mirroring.app.firetv.MainActivityBase", "onAdLoaded");
                                        // Attached before show() for the same reason as with the
                                        // rewarded ad.
                                        interstitialAd.setFullScreenContentCallback(fullScreenCallback);
                                        if (interstitialAd != null) {
                                            interstitialAd.show(instance);
                                        }
                                        // Set after show() is called. The dismiss callback fires
                                        // only once the user closes the ad, and by then this flag
                                        // is already true.
                                        interstitialShowing = true;
                                        if (loadingDialog != null && loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();

                                        }
                                    }

                                    @Override
                                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                        // Handle the error
                                        Log.i("de.zallarex.screen.mirroring.app.firetv.MainActivityBase", loadAdError.getMessage());
                                        interstitialAd = null;

                                        interstitialShowing = false;

                                        // The spinner is closed before the fallback task runs so
                                        // that it does not stay on screen over it.
                                        if (loadingDialog != null && loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }
                                        // Last fallback when neither ad type loaded; it is posted
                                        // to the UI thread.
                                        runOnUiThread(new QrScannerAdTask(MainActivity.this));

                                        // analytics
                                        if (analytics != null) {
                                            // The ad_error event is logged only when analytics is
                                            // non-null. It carries the device as manufacturer and
                                            // model joined by " / ", the OS version, a fixed error
                                            // text and the installer and initiating packages.
                                            Bundle bundle3 = new Bundle();
                                            bundle3.putString("device", android.os.Build.MANUFACTURER + " / " + android.os.Build.MODEL);
                                            AdTracker.init(appContext);
                                            AdTracker tracker = AdTracker.instance;
                                            bundle3.putString("android_os", tracker.getAndroidVersion());
                                            // The literal is 48 characters long, so min(48, 99)
                                            // keeps it whole. The 99 matches the bound passed to
                                            // AppHelpers.truncate for the other values.
                                            bundle3.putString("error_type", "interstitial load failed - showing qr scanner ad".substring(0, Math.min("interstitial load failed - showing qr scanner ad".length(), 99)));
                                            // get installer + initiator
                                            AdTracker.init(appContext);
                                            String installerEvent = tracker.getInstallerPackage();
                                            AdTracker.init(appContext);
                                            String initiatorEvent = tracker.getInstallSource();
                                            // TextUtils.isEmpty treats null and "" alike, so
                                            // either case is logged as "installer unknown" or
                                            // "initiator unknown" rather than a blank value.
                                            bundle3.putString("installer_package", (!TextUtils.isEmpty(installerEvent)) ? AppHelpers.truncate(installerEvent, 99, 0) : "installer unknown");
                                            bundle3.putString("initiating_package", (!TextUtils.isEmpty(initiatorEvent)) ? AppHelpers.truncate(initiatorEvent, 99, 0) : "initiator unknown");
                                            analytics.logEvent("ad_error", bundle3);
                                        }
                                    }
                                }
                        );
                    }
                };

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {

                // Request options are fixed here once; every later banner, rewarded and
                // interstitial request is built from this builder.
                adRequestBuilder = new AdRequest.Builder();

                String[] euCountries = new String[]{"AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "ES", "FI", "FR", "GB", "GR", "HR", "HU", "IE", "IS", "IT", "LI", "LT", "LU", "LV", "MT", "NL", "NO", "PL", "PT", "RO", "SE", "SI", "SK", "CH"};
                // getCountry returns the region of the device locale, not a location, and is empty
                // when the locale has no region, so it never matches the list. Example: a de_DE
                // locale gives DE, which gets the extra.
                String userCountry = Locale.getDefault().getCountry();

                // The fixed-size list view serves only the contains check. That check is
                // case-sensitive, and getCountry returns upper-case codes like those in the array.
                List<String> s = Arrays.asList(euCountries);

                // is EU country?
                if (s.contains(userCountry)) {
                    // limit ad content
                    Bundle extras = new Bundle();
                    // In the AdMobAdapter extras, npa set to "1" requests non-personalized ads.
                    extras.putString("npa", "1");
                    adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                }

                // Built whether or not extras were added, so adRequest is non-null from this
                // callback on.
                adRequest = adRequestBuilder.build();

                // The banner starts only here because loadBannerAd builds its request from
                // adRequestBuilder, which was null until this callback.
                loadBannerAd();
            }
        });
    }

    /**
     * connectBilling, startUpgrade and c all dereference billingManager, so this must run before
     * any of them.
     */
    @Override
    public void createBillingManager() {
        billingManager = new BillingManager(this);
    }

    /**
     * setCancelable(false) keeps the spinner up until an ad callback or dismissAdLoadingDialog
     * closes it. If the window cannot be attached, show() throws BadTokenException, which is only
     * logged; loadingDialog then stays assigned but not showing, and the isShowing checks
     * elsewhere allow for that.
     */
    @Override
    public void showAdLoadingDialog() {
        // progress dialog
        try {
            loadingDialog = new ProgressDialog(appContext);
            loadingDialog.setIndeterminate(true);
            loadingDialog.setMessage(getResources().getString(R.string.mirror_ad_loading));
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e("de.zallarex.screen.mirroring.app.firetv.MainActivityBase", "Fail to display Dialog (BadTokenException)");
        }
    }

    /**
     * Handles a billing result together with its purchase list. The code read from billingResult.a
     * selects one of four branches: OK with a non-null list, ITEM_ALREADY_OWNED, USER_CANCELED, or
     * anything else. An OK code with a null list falls through to the last branch and is reported
     * as an error carrying the OK code.
     */
    @Override
    public void c(f2.g_2 billingResult, List<Purchase> list) {
        int responseCode = billingResult.a;

        // The purchase overlay is hidden first, whatever the outcome.
        if (overlayLayout.getVisibility() == View.VISIBLE) {
            hideOverlay();
        }

        // error analytics
        String errorMsg = "";

        // OK
        if (responseCode == BillingResponseCode.OK && list != null) {
            // Only the first purchase is examined, and only its first product string is compared
            // with upgrade_sku; any further entries are ignored. The list is expected to hold at
            // least one purchase here.
            Purchase purchase = list.get(zeroValue);
            if (purchase != null) {
                List<String> skUs = purchase.b();
                if (purchase.b().get(zeroValue) != null) {
                    String onlineSku = purchase.b().get(zeroValue);
                    // A purchase for any other product changes no state and shows no dialog or
                    // analytics event.
                    if (onlineSku.equals(appContext.getString(R.string.upgrade_sku))) {
                        // check if purchased
                        if (purchase.a() == Purchase.PurchaseState.PURCHASED) {
                            //acknowledge purchase
                            // The product is acquired. We'll now acknowledge the product to the Play Store
                            if (!purchase.c.optBoolean("acknowledged", true)) {
                                // The "acknowledged" key defaults to true when missing, so only an
                                // explicit false reaches this block. The token comes from "token",
                                // else "purchaseToken"; optString yields "" when both are absent,
                                // and the empty-token branch below catches that.
                                JSONObject purchaseJson = purchase.c;
                                String purchaseToken = purchaseJson.optString("token", purchaseJson.optString("purchaseToken"));
                                // acknowledgeParams.a holds the token, and the empty-token check
                                // below tests exactly this field.
                                f2.a_2 acknowledgeParams = new f2.a_2();
                                acknowledgeParams.a = purchaseToken;
                                androidx.fragment.app.h billingClient = billingManager.billingClient;
                                // The static com.google.firebase.c_2.h instance receives whichever
                                // result this chain produces through its c method.
                                com.google.firebase.c_2 acknowledgeListener = com.google.firebase.c_2.h;
                                f2.d clientImpl = (f2.d) billingClient;
                                // The branches are tried in order and at most one runs. Each one
                                // builds a log entry with f2.s_2.b from its own numeric code and
                                // the selected u_2 result, passes the entry to clientImpl.f, and
                                // hands the same result to acknowledgeListener.
                                if (!clientImpl.g()) {
                                    f2.t_2 logger = clientImpl.f;
                                    f2.g_2 result = u_2.l;
                                    zzgh logEntry = f2.s_2.b(2, 3, result);
                                    ((v) logger).a(logEntry);
                                    acknowledgeListener.c(result);
                                } else if (TextUtils.isEmpty(acknowledgeParams.a)) {
                                    zzb.zzk("BillingClient", "Please provide a valid purchase token.");
                                    f2.t_2 logger = clientImpl.f;
                                    f2.g_2 result = u_2.i;
                                    zzgh logEntry = f2.s_2.b(26, 3, result);
                                    ((v) logger).a(logEntry);
                                    acknowledgeListener.c(result);
                                } else if (!clientImpl.l) {
                                    f2.t_2 logger = clientImpl.f;
                                    f2.g_2 result = u_2.b;
                                    zzgh logEntry = f2.s_2.b(27, 3, result);
                                    ((v) logger).a(logEntry);
                                    acknowledgeListener.c(result);
                                } else if (clientImpl.p(new f2.o_2(clientImpl, acknowledgeParams, acknowledgeListener, 2), 30000L, new f2.l_2(clientImpl, acknowledgeListener, 2), clientImpl.l()) == null) {
                                    f2.g_2 result = clientImpl.n();
                                    f2.t_2 logger = clientImpl.f;
                                    zzgh logEntry = f2.s_2.b(25, 3, result);
                                    ((v) logger).a(logEntry);
                                    acknowledgeListener.c(result);
                                }
                            }

                            // The pro state is applied whether or not an acknowledgement was
                            // needed; the acknowledgement outcome goes only to acknowledgeListener
                            // and does not gate these steps.
                            showPurchasedState();
                            updateProState();

                            // store in prefs
                            checkPiracy = true;
                            // commit() writes synchronously, so the pro flag is stored before the
                            // analytics event and the success snackbar are posted.
                            prefsEditor.putBoolean("iapPurchasedPro", true);
                            prefsEditor.commit();

                            // analytics
                            if (analytics != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("device", android.os.Build.MANUFACTURER + " / " + android.os.Build.MODEL);
                                AdTracker.init(appContext);
                                AdTracker tracker = AdTracker.instance;
                                bundle.putString("android_os", tracker.getAndroidVersion());
                                // Reports where the upgrade started, for example "ad_banner_dummy"
                                // from the banner placeholder.
                                bundle.putString("purchase_source", purchaseSource);
                                // get installer + initiator
                                AdTracker.init(appContext);
                                String installerEvent = tracker.getInstallerPackage();
                                AdTracker.init(appContext);
                                String initiatorEvent = tracker.getInstallSource();
                                bundle.putString("installer_package", (!TextUtils.isEmpty(installerEvent)) ? AppHelpers.truncate(installerEvent, 99, 0) : "installer unknown");
                                bundle.putString("initiating_package", (!TextUtils.isEmpty(initiatorEvent)) ? AppHelpers.truncate(initiatorEvent, 99, 0) : "initiator unknown");
                                analytics.logEvent("purchase_success", bundle);
                            }

                            // success dialog
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // audio is enabled ?
                                    if (android.os.Build.VERSION.SDK_INT >= 29) {
                                        // On API 29 and above, if the audio switch is on, HD is
                                        // switched on as well and soundEnabled is stored; below
                                        // API 29 the switches are left alone.
                                        if (audioSwitch.isChecked()) {
                                            // set enhanced audio to HD
                                            hdSwitch.setChecked(true);
                                            prefsEditor.putBoolean("soundEnabled", true);
                                            prefsEditor.commit();
                                        }
                                    }

                                    String snackText = getResources().getString(R.string.upgrade_snackbar_purchased);
                                    // The purchased-while-mirroring text is used if castingActive
                                    // is true when the runnable executes.
                                    if (castingActive) {
                                        snackText = getResources().getString(R.string.upgrade_snackbar_purchased_while_mirroring);
                                    }

                                    Snackbar snackbar = Snackbar.make(contentView, snackText, Snackbar.LENGTH_LONG);
                                    snackbar.setActionTextColor(Color.WHITE);
                                    // 8000 ms overrides LENGTH_LONG. The OK action and the empty
                                    // callbacks add no behaviour beyond closing or observing the
                                    // snackbar.
                                    snackbar.setDuration(8000);
                                    snackbar.addCallback(new Snackbar.Callback() {

                                        @Override
                                        public void onDismissed(Snackbar transientBottomBar, int event) {
                                        }

                                        @Override
                                        public void onShown(Snackbar transientBottomBar) {
                                        }
                                    });

                                    snackbar.setAction(getResources()
                                            .getString(R.string.ok), new View.OnClickListener() {

                                        @Override
                                        public void onClick(View view) {
                                        }
                                    });
                                    View v = snackbar.getView();
                                    v.setBackgroundColor(getResources().getColor(R.color.colorBlack));
                                    AppHelpers.styleTextAndShow(v.findViewById(R.id.snackbar_text), Color.WHITE, 3, snackbar);
                                }
                            });

                        } else {
                            // PENDING shows PurchasePendingDialog and UNSPECIFIED_STATE shows the
                            // purchase error dialog; any other state shows nothing but is still
                            // logged. Because errorMsg starts as "", such a state is logged as
                            // "onPurchasesUpdated: " with nothing after it.
                            if (purchase.a() == Purchase.PurchaseState.PENDING) {
                                // purchase pending
                                errorMsg = getResources().getString(R.string.upgrade_purchase_state_pending);
                                runOnUiThread(new PurchasePendingDialog(MainActivity.this));

                            } else if (purchase.a() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                                // unknown purchase state
                                // dialog
                                errorMsg = getResources().getString(R.string.upgrade_purchase_state_unspecified);
                                showPurchaseErrorDialog(errorMsg);
                            }

                            // analytics
                            if (analytics != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("device", android.os.Build.MANUFACTURER + " / " + android.os.Build.MODEL);
                                AdTracker.init(appContext);
                                AdTracker tracker = AdTracker.instance;
                                bundle.putString("android_os", tracker.getAndroidVersion());
                                bundle.putString("error_type", "onPurchasesUpdated: " + errorMsg);
                                // get installer + initiator
                                AdTracker.init(appContext);
                                String installerEvent = tracker.getInstallerPackage();
                                AdTracker.init(appContext);
                                String initiatorEvent = tracker.getInstallSource();
                                bundle.putString("installer_package", (!TextUtils.isEmpty(installerEvent)) ? AppHelpers.truncate(installerEvent, 99, 0) : "installer unknown");
                                bundle.putString("initiating_package", (!TextUtils.isEmpty(initiatorEvent)) ? AppHelpers.truncate(initiatorEvent, 99, 0) : "initiator unknown");
                                analytics.logEvent("purchase_error", bundle);
                            }
                        }
                    }
                }
            }

        } else if (responseCode == BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Item is already owned (== restore / purchase)
            showPurchasedState();
            // Applies the same pro state, preference and audio changes as a fresh purchase, but
            // without acknowledgement or analytics, and with the restored texts in the snackbar.
            updateProState();
            // store in prefs
            checkPiracy = true;
            prefsEditor.putBoolean("iapPurchasedPro", true);
            prefsEditor.commit();
            // success dialog
            runOnUiThread(new Runnable() {
                public void run() {
                    // audio is enabled ?
                    if (android.os.Build.VERSION.SDK_INT >= 29) {
                        if (audioSwitch.isChecked()) {
                            // set enhanced audio to HD
                            hdSwitch.setChecked(true);
                            prefsEditor.putBoolean("soundEnabled", true);
                            prefsEditor.commit();
                        }
                    }

                    String snackText = getResources().getString(R.string.upgrade_snackbar_restored);
                    if (castingActive) {
                        snackText = getResources().getString(R.string.upgrade_snackbar_restored_while_mirroring);
                    }

                    Snackbar snackbar = Snackbar.make(contentView, snackText, Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.WHITE);
                    snackbar.setDuration(8000);
                    snackbar.addCallback(new Snackbar.Callback() {

                        @Override
                        public void onDismissed(Snackbar transientBottomBar, int event) {
                        }

                        @Override
                        public void onShown(Snackbar transientBottomBar) {
                        }
                    });

                    snackbar.setAction(getResources().getString(R.string.ok), new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                        }
                    });
                    View v = snackbar.getView();
                    v.setBackgroundColor(getResources().getColor(R.color.colorBlack));
                    AppHelpers.styleTextAndShow(v.findViewById(R.id.snackbar_text), Color.WHITE, 3, snackbar);
                }
            });

        } else if (responseCode == BillingResponseCode.USER_CANCELED) {
            // User pressed back or canceled a dialog
            runOnUiThread(new Runnable() {
                // A cancel changes no state and logs nothing; it only shows a snackbar, and
                // setDuration(5000) keeps it up for five seconds.
                public void run() {
                    Snackbar snackbar = Snackbar.make(contentView, getResources().getString(R.string.upgrade_snackbar_purchase_canceled), Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.WHITE);
                    snackbar.setDuration(5000);
                    snackbar.addCallback(new Snackbar.Callback() {

                        @Override
                        public void onDismissed(Snackbar transientBottomBar, int event) {
                        }

                        @Override
                        public void onShown(Snackbar transientBottomBar) {
                        }
                    });

                    snackbar.setAction(getResources()
                            .getString(R.string.ok), new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                        }
                    });
                    View v = snackbar.getView();
                    v.setBackgroundColor(getResources().getColor(R.color.colorBlack));
                    AppHelpers.styleTextAndShow(v.findViewById(R.id.snackbar_text), Color.WHITE, 3, snackbar);
                }
            });

        } else {
            // Handle any other error codes
            errorMsg = "onPurchasesUpdated: Code " + responseCode + (!TextUtils.isEmpty(billingResult.b) ? AppHelpers.concat(SafeStringBuilder.newBuilder(" ("), billingResult.b, ")") : "");
            // analytics
            if (analytics != null) {
                // errorMsg is "onPurchasesUpdated: Code" plus the code, followed by
                // billingResult.b in parentheses when that is non-empty, joined through
                // AppHelpers.concat. Example: code 5 with an empty billingResult.b logs
                // "onPurchasesUpdated: Code 5", while the dialog below gets its own text,
                // "Purchase - Billing Code 5".
                Bundle bundle = new Bundle();
                bundle.putString("device", android.os.Build.MANUFACTURER + " / " + android.os.Build.MODEL);
                AdTracker.init(appContext);
                AdTracker tracker = AdTracker.instance;
                bundle.putString("android_os", tracker.getAndroidVersion());
                bundle.putString("error_type", (errorMsg != null ? AppHelpers.truncate(errorMsg, 99, 0) : "errorMsg is null"));
                // get installer + initiator
                AdTracker.init(appContext);
                String installerEvent = tracker.getInstallerPackage();
                AdTracker.init(appContext);
                String initiatorEvent = tracker.getInstallSource();
                bundle.putString("installer_package", (!TextUtils.isEmpty(installerEvent)) ? AppHelpers.truncate(installerEvent, 99, 0) : "installer unknown");
                bundle.putString("initiating_package", (!TextUtils.isEmpty(initiatorEvent)) ? AppHelpers.truncate(initiatorEvent, 99, 0) : "initiator unknown");
                analytics.logEvent("purchase_error", bundle);
            }
            // dialog
            showPurchaseErrorDialog("Purchase - Billing Code " + responseCode);
        }

    }

    /**
     * Entry point for upgrades that should use the overlay variant, billingManager.startPurchase()
     * without arguments.
     */
    @Override
    public void startUpgradeWithOverlay() {
        startUpgrade(true);
    }

    /**
     * Probes for the Huawei and Amazon store packages and asks AdTracker about Google Play. When
     * at least two of the three are present, it shows a chooser and returns; the purchase then
     * starts only if the Google button is pressed. Otherwise the purchase starts at once. On both
     * paths showOverlay selects startPurchase() over startPurchase(false).
     */
    @Override
    public void startUpgrade(final boolean showOverlay) {
        // amazon / huawei fix
        boolean huaweiStoreInstalled = false;
        try {
            // getPackageInfo throws NameNotFoundException for a package it cannot find, so the
            // next line runs only when the store package was found.
            appContext.getPackageManager().getPackageInfo("com.huawei.appmarket", 0);
            huaweiStoreInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        boolean amazonStoreInstalled = false;
        try {
            appContext.getPackageManager().getPackageInfo("com.amazon.venezia", 0);
            amazonStoreInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        boolean googlePlayInstalled = AdTracker.isGooglePlayInstalled(appContext);

        // more than one store installed: let the user pick
        if ((googlePlayInstalled && huaweiStoreInstalled) || (googlePlayInstalled && amazonStoreInstalled)
                || (huaweiStoreInstalled && amazonStoreInstalled)) {
            // Example: Google Play plus the Amazon store makes the condition true and shows the
            // dialog. Only the Huawei and Amazon stores, with no Google Play, also shows it, and
            // its purchase button still goes to billingManager.
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                builder.setTitle(getResources().getString(R.string.upgrade_stores_title));
                builder.setCancelable(true);
                builder.setMessage(getResources().getString(R.string.upgrade_stores_msg_google));

                builder.setPositiveButton(getResources()
                                .getString(R.string.upgrade_store_select_btn_google),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Same showOverlay choice as the direct path below; the dialog
                                // only adds a confirmation step.
                                if (showOverlay) {
                                    billingManager.startPurchase();
                                } else {
                                    billingManager.startPurchase(false);
                                }
                            }
                        });
                builder.setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // close dialog
                            }
                        });

                AlertDialog dialog = builder.create();
                dialog.show();

            } catch (WindowManager.BadTokenException e) {
                // Even when the dialog cannot be shown, the method returns below, so no purchase
                // starts.
                Log.e("de.zallarex.screen.mirroring.app.firetv.MainActivityBase", "Fail to display Dialog (BadTokenException)");
            }
            return;
        }

        if (showOverlay) {
            billingManager.startPurchase();
        } else {
            billingManager.startPurchase(false);
        }
    }

    /**
     * While bannerReady is false, the method only re-posts itself every 1000 ms; if the first
     * layout pass saw checkPiracy true, this polling never stops. Once ready, each call replaces
     * the current AdView with a new one and loads it.
     */
    public void loadBannerAd() {
        if (!bannerReady) {
            // new Handler() binds to the Looper of the calling thread, so the retry runs on
            // whichever thread made the call.
            Handler mainHandler = new Handler();
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    loadBannerAd();
                }
            };
            mainHandler.postDelayed(myRunnable, 1000);
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    // The previous AdView is detached and destroyed before a new one is created,
                    // so reloads after failures leave only one banner in the wrapper.
                    adBannerWrapper.removeView(adView);
                    if (adView != null) {
                        adView.destroy();
                    }
                    // Create an ad.
                    adView = new AdView(appContext);

                    // get ad id
                    String adUnitId = getResources().getString(R.string.admob_banner_id);
                    adView.setAdUnitId(adUnitId);

                    // Set the ad listeners
                    adView.setAdListener(new AdListener() {

                        @Override
                        public void onAdLoaded() {
                            // A loaded banner hides the clickable upgrade placeholder; a failed
                            // load shows it again.
                            adBannerWrapperInner.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError errorCode) {
                            adBannerWrapperInner.setVisibility(View.VISIBLE);
                            // try again in 30 seconds
                            Handler mainHandler = new Handler();
                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    loadBannerAd();
                                }
                            };
                            // Each failure schedules a full reload after 30000 ms, which builds a
                            // new AdView rather than retrying this one.
                            mainHandler.postDelayed(myRunnable, 30000);
                        }

                        @Override
                        public void onAdImpression() {
                        }

                        @Override
                        public void onAdClicked() {
                        }

                        @Override
                        public void onAdOpened() {
                        }

                        @Override
                        public void onAdClosed() {
                        }
                    });

                    // calc width
                    Display display = getWindowManager().getDefaultDisplay();
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    display.getMetrics(outMetrics);

                    float density = outMetrics.density;

                    // Wrapper width in pixels; 0 means the wrapper has not been laid out yet.
                    float adWidthPixels = adBannerWrapper.getWidth();

                    // If the ad hasn't been laid out, default to the full screen width
                    if (adWidthPixels == 0) {
                        // Falls back to the display width. Example: an unlaid wrapper on a 1920 px
                        // display uses 1920.
                        adWidthPixels = outMetrics.widthPixels;
                    }

                    // Pixels become density-independent units for the adaptive size. Example: 1920
                    // px at density 2.0 gives 960, and 1280 px at density 1.5 gives 853 once the
                    // int cast drops the .33.
                    int adWidth = (int) (adWidthPixels / density);

                    // create adaptive ad size
                    AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(MainActivity.this, adWidth);

                    // The adaptive height is turned back into pixels and written into the
                    // wrapper's existing layout params; the addView below requests the layout that
                    // applies it.
                    int adHeight = adSize.getHeightInPixels(appContext);

                    // adWrapper height
                    ViewGroup.LayoutParams params = adBannerWrapper.getLayoutParams();
                    params.height = adHeight;

                    adView.setAdSize(adSize);

                    // A fresh request is built on every load and also replaces adRequest, which
                    // the rewarded and interstitial loads read.
                    adRequest = adRequestBuilder.build();
                    adView.loadAd(adRequest);

                    // Add the AdView to the view hierarchy.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);

                    // Centres the banner horizontally inside the wrapper, since the ad is only as
                    // wide as its content.
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

                    adView.setLayoutParams(layoutParams);
                    // Keeps focus from entering the ad's child views, so focus navigation cannot
                    // move into the banner.
                    adView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                    adBannerWrapper.addView(adView);
                }
            });
        }
    }

    /**
     * Logs a purchase_error event whose error_type is errorMsg passed through AppHelpers.truncate
     * with 99, or "errorMsg is null" when it is null. It then always shows the purchase error
     * dialog and hides the overlay if it is visible.
     */
    public void reportPurchaseError(String errorMsg) {
        // analytics
        if (analytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("device", android.os.Build.MANUFACTURER + " / " + android.os.Build.MODEL);
            AdTracker.init(appContext);
            AdTracker tracker = AdTracker.instance;
            bundle.putString("android_os", tracker.getAndroidVersion());
            bundle.putString("error_type", (errorMsg != null ? AppHelpers.truncate(errorMsg, 99, 0) : "errorMsg is null"));
            // get installer + initiator
            AdTracker.init(appContext);
            String installerEvent = tracker.getInstallerPackage();
            AdTracker.init(appContext);
            String initiatorEvent = tracker.getInstallSource();
            bundle.putString("installer_package", (!TextUtils.isEmpty(installerEvent)) ? AppHelpers.truncate(installerEvent, 99, 0) : "installer unknown");
            bundle.putString("initiating_package", (!TextUtils.isEmpty(initiatorEvent)) ? AppHelpers.truncate(initiatorEvent, 99, 0) : "initiator unknown");
            analytics.logEvent("purchase_error", bundle);
        }

        // dialog
        showPurchaseErrorDialog(errorMsg);

        if (overlayLayout.getVisibility() == View.VISIBLE) {
            hideOverlay();
        }
    }

    /**
     * Logs the same purchase_error event as reportPurchaseError. The dialog it shows, though, is
     * RestoreErrorDialog rather than PurchaseErrorPopup, and the overlay is left as it is.
     */
    public void showPurchaseErrorPopup(String errorMsg) {
        // analytics
        if (analytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("device", android.os.Build.MANUFACTURER + " / " + android.os.Build.MODEL);
            AdTracker.init(appContext);
            AdTracker tracker = AdTracker.instance;
            bundle.putString("android_os", tracker.getAndroidVersion());
            bundle.putString("error_type", (errorMsg != null ? AppHelpers.truncate(errorMsg, 99, 0) : "errorMsg is null"));
            // get installer + initiator
            AdTracker.init(appContext);
            String installerEvent = tracker.getInstallerPackage();
            AdTracker.init(appContext);
            String initiatorEvent = tracker.getInstallSource();
            bundle.putString("installer_package", (!TextUtils.isEmpty(installerEvent)) ? AppHelpers.truncate(installerEvent, 99, 0) : "installer unknown");
            bundle.putString("initiating_package", (!TextUtils.isEmpty(initiatorEvent)) ? AppHelpers.truncate(initiatorEvent, 99, 0) : "initiator unknown");
            analytics.logEvent("purchase_error", bundle);
        }

        // dialog
        runOnUiThread(new RestoreErrorDialog(MainActivity.this, errorMsg));
    }

    /**
     * Shows PurchaseErrorPopup on the UI thread without logging anything; callers that want an
     * analytics event, such as c and reportPurchaseError, log it themselves.
     */
    public final void showPurchaseErrorDialog(String errorMsg) {
        runOnUiThread(new PurchaseErrorPopup(MainActivity.this, errorMsg));
    }
}
