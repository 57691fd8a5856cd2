/*
 * Opens settings through the static MainActivityBase.showSettings when a dialog button is pressed,
 * passing the stored activity and null; the dialog and button index are ignored.
 */
package app.firetv.listeners;

import android.content.DialogInterface;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

public class SettingsClickListener implements DialogInterface.OnClickListener {
    public final MainActivityBase activity;
    /**
     * The constructor.
     *
     * @param activity The enclosing class object.
     */
    public SettingsClickListener(MainActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivityBase.showSettings(activity, null);
    }
}
