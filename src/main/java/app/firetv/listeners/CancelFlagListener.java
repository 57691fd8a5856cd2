/*
 * Clears the activity's launchPending flag when the dialog is cancelled, such as by back or an
 * outside touch, and changes no other state.
 */
package app.firetv.listeners;

import android.content.DialogInterface;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

public class CancelFlagListener implements DialogInterface.OnCancelListener {
    public final MainActivityBase activity;
    /**
     * The constructor.
     *
     * @param activity The enclosing class object.
     */
    public CancelFlagListener(MainActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Button clicks are handled by DialogFlagResetListener, which clears the same flag.
        activity.launchPending = false;
    }
}
