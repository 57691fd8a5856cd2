// Stand-in for Play services base (com.google.android.gms:play-services-base): not the real library; only the members this app calls.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/** Play services are reported available. */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        // Always a plain message dialog, with requestCode unused; the real one starts resolving
        // the error.
        return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
    }
}
