/*
 * Dialog click listener with an empty onClick; the activity passed to the constructor is not
 * stored.
 */
package app.firetv.listeners;

import android.content.DialogInterface;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

public class NoOpDialogClickListener implements DialogInterface.OnClickListener {

    public NoOpDialogClickListener(MainActivityBase activity) {
    }

    @Override
    public void onClick(DialogInterface _dialog, int _which) {
        // do nothing
    }
}
