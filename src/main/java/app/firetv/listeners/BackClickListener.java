/*
 * Dialog button handler: any button press, whichever one it is, passes the activity captured at
 * construction to MainActivityBase.navigateBack.
 */
package app.firetv.listeners;

import android.content.DialogInterface;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

public class BackClickListener implements DialogInterface.OnClickListener{

    public final MainActivityBase activity;

    public BackClickListener(MainActivityBase mainActivity) {
        this.activity = mainActivity;
    }

    public void onClick(DialogInterface dialog, int id) {
        MainActivityBase.navigateBack(activity);
    }
}
