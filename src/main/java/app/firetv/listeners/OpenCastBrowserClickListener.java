/*
 * Opens the first of four packages, tried in a fixed order, that yields a launch intent. If none
 * of them does, the activity's blocking panel is shown and its content panel hidden instead, and
 * nothing is started.
 */
package app.firetv.listeners;

import android.content.Intent;
import android.view.View;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

public class OpenCastBrowserClickListener implements View.OnClickListener {

    private final MainActivityBase activity;

    public OpenCastBrowserClickListener(MainActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // A null intent means the package is not installed or has no launcher activity, which
        // moves the search on to the next package.
        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage("de.zallarex.video.tv.cast.browser.firetv.pro");
        if (launchIntent != null) {
            activity.startActivity(launchIntent);
        } else {
            launchIntent = activity.getPackageManager().getLaunchIntentForPackage("de.zallarex.video.tv.cast.browser.firetv");
            if (launchIntent != null) {
                activity.startActivity(launchIntent);
            } else {
                launchIntent = activity.getPackageManager().getLaunchIntentForPackage("de.zallarex.castbrowserfiretv.pro");
                if (launchIntent != null) {
                    activity.startActivity(launchIntent);
                } else {
                    launchIntent = activity.getPackageManager().getLaunchIntentForPackage("de.zallarex.castbrowserfiretv");
                    if (launchIntent != null) {
                        activity.startActivity(launchIntent);
                    } else {
                        // With no package found, the blocking panel takes the place of the content
                        // panel.
                        activity.blockingPanel.setVisibility(View.VISIBLE);
                        activity.contentPanel.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
