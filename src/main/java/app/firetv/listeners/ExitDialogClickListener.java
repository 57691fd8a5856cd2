/*
 * Dialog button handler that clears the activity's launchPending flag and then calls
 * MainActivityBase.exitApp with that activity.
 */
package app.firetv.listeners;

import android.content.DialogInterface;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

public class ExitDialogClickListener implements DialogInterface.OnClickListener{

    public final MainActivityBase activity;

    public ExitDialogClickListener(MainActivityBase mainActivity) {
        this.activity = mainActivity;
    }

    public void onClick(DialogInterface dialog, int id) {
        // Cleared before exitApp runs, so anything exitApp reads from the activity already sees no
        // launch pending.
        activity.launchPending = false;
        MainActivityBase.exitApp(activity);
    }
}
