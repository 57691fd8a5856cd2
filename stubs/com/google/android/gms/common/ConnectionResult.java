// Stand-in for Play services base (com.google.android.gms:play-services-base): not the real library; only the members this app calls.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_INVALID = 9;

    private ConnectionResult() {
    }
}
