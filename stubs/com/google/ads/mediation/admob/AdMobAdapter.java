// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): not the real library; only the members this app calls.
package com.google.ads.mediation.admob;

/** Only its class literal is used (network extras key). */
public final class AdMobAdapter {
}
