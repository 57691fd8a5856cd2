/*
 * Click handler that retries on every click by calling activity.connect and then
 * activity.requestScreenCapture, in that order.
 */
package app.firetv.listeners;

import android.view.View;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

public class ReconnectClickListener implements View.OnClickListener {

    public final MainActivityBase activity;

    public ReconnectClickListener(MainActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.connect();
        activity.requestScreenCapture();
    }
}
