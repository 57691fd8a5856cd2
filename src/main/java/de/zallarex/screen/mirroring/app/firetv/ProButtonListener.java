/*
 * Handles the pro button of the purchase error dialog by opening the store entry for this app's
 * package name with ".pro" appended. It tries the market: scheme first, then the web store page,
 * and if no activity handles either, it shows a notice that no browser is installed. Each intent
 * is started from the activity held by popup.
 */
package de.zallarex.screen.mirroring.app.firetv;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.WindowManager;

import strings.SafeStringBuilder;

public class ProButtonListener implements DialogInterface.OnClickListener {

    public final PurchaseErrorPopup popup;

    public ProButtonListener(PurchaseErrorPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Example: a package name com.example.app targets com.example.app.pro.
        Uri uri = Uri.parse(SafeStringBuilder.newBuilder("market://details?id=") + MainActivityBase.appContext.getPackageName() + ".pro");
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);

        // NO_HISTORY keeps the store activity out of the back stack once the user leaves it, and
        // MULTIPLE_TASK together with NEW_DOCUMENT opens it as a task of its own.
        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            popup.activity.startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            // not found Google Play app
            Uri uri2 = Uri.parse(SafeStringBuilder.newBuilder("http://play.google.com/store/apps/details?id=") + MainActivityBase.appContext.getPackageName() + ".pro");
            try {
                // The web fallback is started without the flags set above.
                popup.activity.startActivity(new Intent(Intent.ACTION_VIEW, uri2));
            } catch (ActivityNotFoundException e2) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityBase.appContext);
                    builder.setTitle(popup.activity.getResources().getString(R.string.no_browser_installed_title))
                            .setMessage(popup.activity.getResources().getString(R.string.no_browser_installed_msg))
                            .setCancelable(true)
                            .setPositiveButton(popup.activity.getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // close dialog
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();

                } catch (WindowManager.BadTokenException e3) {
                    // If even the notice cannot be attached, the failure is only logged and the
                    // click ends with nothing shown.
                    Log.e("de.zallarex.screen.mirroring.app.firetv.MainActivityBase", "Fail to display Dialog (BadTokenException)");
                }
            }
        }
    }
}
