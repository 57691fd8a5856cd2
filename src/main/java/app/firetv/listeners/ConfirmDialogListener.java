/*
 * Dialog confirm handler that flags a pending launch and then starts it.
 */
package app.firetv.listeners;

import android.content.DialogInterface;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

public class ConfirmDialogListener implements DialogInterface.OnClickListener {

    public final MainActivityBase activity;

    public ConfirmDialogListener(MainActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The flag is set before the call, so it is already true when startPendingLaunch runs.
        activity.launchPending = true;
        MainActivityBase.startPendingLaunch(activity);
    }
}
