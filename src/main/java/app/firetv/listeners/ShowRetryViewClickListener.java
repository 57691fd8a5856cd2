/*
 * Shows the connect panel and hides the content panel when the view is clicked; it only toggles
 * these two views.
 */
package app.firetv.listeners;

import android.view.View;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

public class ShowRetryViewClickListener implements View.OnClickListener {

    private final MainActivityBase activity;

    public ShowRetryViewClickListener(MainActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.connectPanel.setVisibility(View.VISIBLE);
        activity.contentPanel.setVisibility(View.GONE);
    }
}
