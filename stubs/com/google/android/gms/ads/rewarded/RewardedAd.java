// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): not the real library; only the members this app calls.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/** A load answers "no fill" unless a test sets testFill; show runs shown, reward, dismissed. */
public abstract class RewardedAd {

    /** Set only by tests: loads succeed. */
    public static boolean testFill;
    /** Set only by tests: the shown ad is closed before the reward. */
    public static boolean testSkip;

    private FullScreenContentCallback callback = new FullScreenContentCallback() {
    };

    public static void load(Context context, String adUnitId, AdRequest request, final RewardedAdLoadCallback loadCallback) {
        final boolean fill = testFill;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fill) {
                    loadCallback.onAdLoaded(new RewardedAd() {
                    });
                } else {
                    loadCallback.onAdFailedToLoad(new LoadAdError("No fill."));
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        final boolean skip = testSkip;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // No ad is drawn and the activity is ignored; the reward and dismissal come at
                // once, where the SDK waits for the user to watch and close the ad.
                callback.onAdShowedFullScreenContent();
                if (!skip) {
                    listener.onUserEarnedReward(new RewardItem() {
                    });
                }
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
