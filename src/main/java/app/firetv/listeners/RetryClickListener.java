/*
 * Click handler that tears down the current session by calling closeDialApp, stopServer and
 * stopCapture on the activity, in that order.
 */
package app.firetv.listeners;

import android.view.View;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

public class RetryClickListener implements View.OnClickListener {

    public final MainActivityBase activity;

    public RetryClickListener(MainActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.closeDialApp();
        activity.stopServer();
        activity.stopCapture();
    }
}
