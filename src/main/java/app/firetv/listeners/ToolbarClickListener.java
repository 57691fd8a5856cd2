/*
 * Toolbar click handler that chooses an action from the visibility of the activity's layouts. It
 * does nothing while the connected layout is visible, navigates back from the mirror layout,
 * refreshes the layout while casting, and otherwise switches to the mirror layout.
 */
package app.firetv.listeners;

import android.view.View;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

public class ToolbarClickListener implements View.OnClickListener {

    public final MainActivityBase activity;

    public ToolbarClickListener(MainActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        // Clicks are ignored while connectedLayout is visible; a connectedLayout that is INVISIBLE
        // matches neither branch and is ignored too.
        if (activity.connectedLayout.getVisibility() == View.VISIBLE) {
            // ignore if mirror is connected
        }
        else if (activity.connectedLayout.getVisibility() == View.GONE) {
            if (activity.mirrorLayout.getVisibility() == View.VISIBLE) {
                activity.onBackPressed();
            }
            else if (MainActivityBase.castingActive) {
                activity.updateLayoutState();
            }
            else {
                activity.mirrorLayout.setVisibility(View.VISIBLE);
                activity.connectLayout.setVisibility(View.GONE);
                activity.contentPanel.setVisibility(View.GONE);
                activity.connectedLayout.setVisibility(View.GONE);
                activity.blockingPanel.setVisibility(View.GONE);
                activity.connectPanel.setVisibility(View.GONE);
            }
        }
    }
}
