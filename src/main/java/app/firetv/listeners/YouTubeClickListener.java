/*
 * Opens a fixed video when the view is clicked. It tries the vnd.youtube scheme first, so an
 * installed YouTube app can play it, then the same video's web page, then an alert saying that no
 * browser is installed. Both launches go through MainActivityBase.appContext, and each missing
 * handler is caught, so the click never throws.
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

public class YouTubeClickListener implements View.OnClickListener {

    public final MainActivityBase activity;

    public YouTubeClickListener(MainActivityBase mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:IElPhOFU-Es"));
        // Built up front with the same video id as intent, so the fallback shows the identical
        // video.
        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=IElPhOFU-Es"));

        try {
            // appContext holds the main activity.
            MainActivityBase.appContext.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            try {
                // Reached only when no app handles the vnd.youtube scheme.
                MainActivityBase.appContext.startActivity(intent2);
            } catch (ActivityNotFoundException ex2) {
                // webbrowser not found
                try {
                    // If showing the dialog on appContext throws BadTokenException, the error is
                    // only logged, and the user sees no message at all.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityBase.appContext);
                    builder.setTitle(activity.getResources().getString(R.string.no_browser_installed_title)).setMessage(activity.getResources().getString(R.string.no_browser_installed_msg)).setCancelable(true).setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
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
