/*
 * Click handler that opens a fixed social media page by starting a view intent on the shared
 * application context, and shows a no-browser alert when the device has nothing that can handle
 * it.
 */
package app.firetv.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;
import de.zallarex.screen.mirroring.app.firetv.R;

// listener for Twitter link
public class TwitterLinkListener implements View.OnClickListener {

    public final MainActivityBase activity;

    public TwitterLinkListener(MainActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.example/sample-app"));

        try {
            MainActivityBase.appContext.startActivity(intent);
        } catch (android.content.ActivityNotFoundException ex) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityBase.appContext);
                builder.setTitle(activity.getResources().getString(R.string.no_browser_installed_title))
                        .setMessage(activity.getResources().getString(R.string.no_browser_installed_msg))
                        .setCancelable(true)
                        .setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            // No handling needed; the alert closes on its own when the button is
                            // pressed.
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            } catch (WindowManager.BadTokenException e) {
                Log.e("de.zallarex.screen.mirroring.app.firetv.MainActivityBase", "Fail to display Dialog (BadTokenException)");
            }
        }
    }
}
