/*
 * Records that the channel was opened, then tries ever broader ways to show a YouTube channel
 * page. An intent restricted to the YouTube app is tried first. If nothing handles it, the same
 * URL is sent to any viewer app. If that also fails, a dialog reports that no browser is
 * installed, and a BadTokenException from that dialog is only logged.
 */
package app.firetv.listeners;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;
import de.zallarex.screen.mirroring.app.firetv.R;

public class SubscribeClickListener implements View.OnClickListener {
    public final MainActivityBase activity;
    /**
     * The constructor.
     *
     * @param activity The enclosing class object.
     */
    public SubscribeClickListener(MainActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // remember that the YouTube channel was opened
        activity.prefsEditor.putBoolean("ytSubscribed", true);
        // commit writes synchronously, so the flag is stored before any launch is tried and stays
        // true even if every launch fails.
        activity.prefsEditor.commit();

        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/UCexamplechannel00000000"));
        // setPackage limits resolution to the YouTube app, so without that app startActivity
        // throws ActivityNotFoundException.
        i.setPackage("com.google.android.youtube");

        // The fallback intent has no package, so any app that handles the URL can resolve it.
        Intent i2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/UCexamplechannel00000000"));
        try {
            MainActivityBase.appContext.startActivity(i);
        } catch (ActivityNotFoundException e) {
            try {
                MainActivityBase.appContext.startActivity(i2);
            } catch (ActivityNotFoundException e2) {
                try {
                    // build notification dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityBase.appContext);
                    builder.setTitle(activity.getResources().getString(R.string.no_browser_installed_title))
                            .setMessage(activity.getResources().getString(R.string.no_browser_installed_msg))
                            .setCancelable(true)
                            .setPositiveButton(activity.getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        // OK only closes the dialog.
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                    builder.create().show();
                } catch (WindowManager.BadTokenException e3) {
                    // This arises when appContext has no valid window, for example after the
                    // activity has gone; the result is a log line and no dialog.
                    Log.e("de.zallarex.screen.mirroring.app.firetv.MainActivityBase",
                            "Fail to display Dialog (BadTokenException)");
                }
            }
        }


    }
}
