// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): not the real library; only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }

    /** Anchored adaptive banner: 50 dp high on phones, 90 dp on wide screens. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        // Only widthDp decides the height here, at 728; the SDK also weighs the screen.
        return new AdSize(widthDp >= 728 ? 90 : 50);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }
}
