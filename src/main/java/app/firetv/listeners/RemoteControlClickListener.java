/*
 * Launches the remote-control app when the view is clicked, preferring the pro package over the
 * free one. If neither is installed, it opens the store listing of the pro package with the same
 * chain used by ChromecastInstallClickListener: market URI, then web page, then a no-browser
 * alert. The referrer suffix appended to the store URIs depends on activity.checkPiracy.
 */
package app.firetv.listeners;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;
import de.zallarex.screen.mirroring.app.firetv.R;

public class RemoteControlClickListener implements View.OnClickListener {

    private final MainActivityBase activity;

    public RemoteControlClickListener(MainActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher entry, so a null here moves on to the free package.
        Intent rokuIntent = activity.getPackageManager().getLaunchIntentForPackage("de.zallarex.roku.tv.remote.control.pro");
        if (rokuIntent == null) {
            rokuIntent = activity.getPackageManager().getLaunchIntentForPackage("de.zallarex.roku.tv.remote.control");
        }

        if (rokuIntent != null) {
            activity.startActivity(rokuIntent);
        } else {
            Intent intent;

            // The first suffix applies when checkPiracy is true and is replaced only when it is
            // false; both store URIs reuse whichever is left.
            String referrer = "&referrer=utm_source%3D2k-mir-f-p-remote-p";
            if (!activity.checkPiracy) {
                referrer = "&referrer=utm_source%3D2k-mir-f-f-remote-p";
            }

            try {
                Uri storeAsUri = Uri.parse("market://details?id=de.zallarex.roku.tv.remote.control.pro" + referrer);
                intent = new Intent(Intent.ACTION_VIEW, storeAsUri);
                // These flags keep the store screen out of history and in a separate task; the
                // web-page intent below is started without them.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                activity.startActivity(intent);
            } catch (android.content.ActivityNotFoundException anfe) {
                // Reached when no app handles the market scheme.
                try {
                    Uri storeAsUri = Uri.parse("http://play.google.com/store/apps/details?id=de.zallarex.roku.tv.remote.control.pro" + referrer);
                    intent = new Intent(Intent.ACTION_VIEW, storeAsUri);
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e2) {
                    try {
                        // Built on the static appContext; a BadTokenException from show() is
                        // caught below and only logged.
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityBase.appContext);

                        builder.setTitle(activity.getResources().getString(R.string.no_browser_installed_title))
                            .setMessage(activity.getResources().getString(R.string.no_browser_installed_msg))
                            .setCancelable(true)
                            .setPositiveButton(
                                activity.getResources().getString(R.string.ok),
                                new NoOpDialogClickListener(activity));

                        builder.create().show();
                    } catch (WindowManager.BadTokenException e) {
                        Log.e("de.zallarex.screen.mirroring.app.firetv.MainActivityBase", "Fail to display Dialog (BadTokenException)");
                    }
                }
            }
        }
    }
}
