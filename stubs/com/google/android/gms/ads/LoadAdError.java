// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): not the real library; only the members this app calls.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
