/*
 * Dialog button handler that opens a fixed store page through a view intent. If no app can handle
 * the intent, an alert says no browser is installed. Afterwards MainActivityBase.recordLinkVisit
 * runs whether or not the page opened.
 */
package app.firetv.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.WindowManager;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;
import de.zallarex.screen.mirroring.app.firetv.R;

// listener for Amazon link
public class AmazonLinkListener implements DialogInterface.OnClickListener {

    public final MainActivityBase activity;

    public AmazonLinkListener(MainActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Uri urlForTV = Uri.parse("https://store.example/dp/SAMPLE0001");
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, urlForTV));
        } catch (android.content.ActivityNotFoundException ex) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityBase.appContext);
                builder.setTitle(activity.getResources().getString(R.string.no_browser_installed_title))
                        .setMessage(activity.getResources().getString(R.string.no_browser_installed_msg))
                        .setCancelable(true)
                        .setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            // The OK button needs no action; pressing it just dismisses the alert.
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            } catch (WindowManager.BadTokenException e) {
                Log.e("de.zallarex.screen.mirroring.app.firetv.MainActivityBase", "Fail to display Dialog (BadTokenException)");
            }
        }
        MainActivityBase.recordLinkVisit(activity);
    }
}
