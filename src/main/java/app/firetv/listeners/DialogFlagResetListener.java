/*
 * Clears the activity's launchPending flag when a dialog button is pressed; every button it is
 * attached to has the same effect, whatever the value of which.
 */
package app.firetv.listeners;

import android.content.DialogInterface;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

public class DialogFlagResetListener implements DialogInterface.OnClickListener {
    public final MainActivityBase activity;
    /**
     * The constructor.
     *
     * @param activity The enclosing class object.
     */
    public DialogFlagResetListener(MainActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.launchPending = false;
    }
}
