package app.firetv.listeners;

import android.content.DialogInterface;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

/**
 * Dialog button that does nothing beyond the dialog's default dismissal. The activity argument is
 * not kept.
 */
public class NoOpClickListener2 implements DialogInterface.OnClickListener {
    /**
     * The constructor.
     *
     * @param activity The enclosing class object.
     */
    public NoOpClickListener2(MainActivityBase activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
