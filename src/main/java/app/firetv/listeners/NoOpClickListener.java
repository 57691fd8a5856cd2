/*
 * Dialog button handler that discards its constructor argument and does nothing on a press, so
 * pressing the button has no effect beyond the dialog's own handling.
 */
package app.firetv.listeners;

import android.content.DialogInterface;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

public class NoOpClickListener implements DialogInterface.OnClickListener{
    public NoOpClickListener(final MainActivityBase activity)
    { }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
