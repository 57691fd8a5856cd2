/*
 * Opens the store listing for the pro package named in the URIs when a dialog button is clicked.
 * It tries a market: URI first, then the Play Store web page, and if neither can be opened it
 * shows an alert that no browser is installed. The referrer suffix appended to both URIs depends
 * on activity.checkPiracy, and the activity is the only state the listener keeps.
 */
package app.firetv.listeners;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.WindowManager;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;
import de.zallarex.screen.mirroring.app.firetv.R;

public class ChromecastInstallClickListener implements DialogInterface.OnClickListener {

    private final MainActivityBase activity;

    public ChromecastInstallClickListener(MainActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, final int i) {
        Intent intent;

        // One suffix is chosen up front so the market URI and the web fallback carry the same
        // referrer.
        String referrer = activity.checkPiracy ?
                          "&referrer=utm_source%3D2k-mir-f-p-mir-c-p"
                                      : "&referrer=utm_source%3D2k-mir-f-f-mir-c-p";

        try {
            Uri storeAsUri = Uri.parse("market://details?id=de.zallarex.screen.mirroring.app.chromecast.pro" + referrer);
            intent = new Intent(Intent.ACTION_VIEW, storeAsUri);
            // NO_HISTORY keeps the store screen off the back stack once the user leaves it, and
            // MULTIPLE_TASK with NEW_DOCUMENT opens it in a task of its own; the web fallback
            // below sets none of these flags.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            try {
                Uri storeAsUri = Uri.parse("http://play.google.com/store/apps/details?id=de.zallarex.screen.mirroring.app.chromecast.pro" + referrer);
                intent = new Intent(Intent.ACTION_VIEW, storeAsUri);
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e2) {
                try {
                    // The builder uses the static appContext rather than the activity; if showing
                    // fails with BadTokenException, the error is only logged and nothing is shown.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityBase.appContext);

                    builder.setTitle(activity.getResources().getString(R.string.no_browser_installed_title))
                            .setMessage(activity.getResources().getString(R.string.no_browser_installed_msg))
                            .setCancelable(true)
                            .setPositiveButton(
                                    activity.getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        // The OK button only closes the dialog, and
                                        // setCancelable(true) also lets the back key dismiss it.
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            // do nothing
                                        }
                                    });

                    builder.create().show();
                } catch (WindowManager.BadTokenException e) {
                    Log.e("de.zallarex.screen.mirroring.app.firetv.MainActivityBase", "Fail to display Dialog (BadTokenException)");
                }
            }
        }
    }
}
