/*
 * Calls showSupportDialog on the activity it was built with when the view is clicked; the clicked
 * view itself is not used.
 */
package app.firetv.listeners;

import android.view.View;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

public class StartClickListener implements View.OnClickListener {
    public final MainActivityBase activity;
    /**
     * The constructor.
     *
     * @param activity The enclosing class object.
     */
    public StartClickListener(MainActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showSupportDialog();
    }
}
