// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): not the real library; only the members this app calls.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        /**
         * Ignored here; the real builder keeps these extras for the request.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
