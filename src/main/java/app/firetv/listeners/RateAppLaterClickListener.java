/*
 * Dialog button handler that turns off the rating reminder and opens this app's own store page.
 * The flag is cleared on the activity and saved to preferences before any launch is tried, so it
 * stays off even if every launch fails. The launches go in order: market link, then web page, then
 * an in-app alert saying that no browser is installed.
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

public class RateAppLaterClickListener implements DialogInterface.OnClickListener{

    public final MainActivityBase activity;

    public RateAppLaterClickListener(MainActivityBase mainActivity) {
        this.activity = mainActivity;
    }

    public void onClick(DialogInterface dialog, int id) {

        activity.ratingRemindLater = false;
        activity.prefsEditor.putBoolean("ratingRemindLater", false);
        // commit writes synchronously, so the preference is stored before the store app takes
        // focus.
        activity.prefsEditor.commit();

        Uri uri = Uri.parse("market://details?id=" + MainActivityBase.appContext.getPackageName());
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException googlePlayStoreNotInstalledException) // sorry, no google play store installed
        {
            // Uses the same package name as the market link, so both routes show the same listing.
            Uri uri1 = Uri.parse("http://play.google.com/store/apps/details?id=" + MainActivityBase.appContext.getPackageName());
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri1));
            } catch (ActivityNotFoundException webbrowserNotFoundException) // sorry, no webbrowser installd
            {
                try {
                    // Shown on appContext; a BadTokenException from a context without a window
                    // token is caught and logged instead of crashing.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityBase.appContext);
                    builder.setTitle(activity.getResources().getString(R.string.no_browser_installed_title)).setMessage( activity.getResources().getString(R.string.no_browser_installed_msg)).setCancelable(true).setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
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
