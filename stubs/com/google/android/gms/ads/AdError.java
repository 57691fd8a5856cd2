// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): not the real library; only the members this app calls.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
