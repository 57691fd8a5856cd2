/*
 * Click handler that forwards every click to the activity's showSupportDialog, adding no state of
 * its own.
 */
package app.firetv.listeners;

import android.view.View;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

public class SupportClickListener implements View.OnClickListener {

    public final MainActivityBase activity;

    public SupportClickListener(MainActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showSupportDialog();
    }
}
