/*
 * Dialog click listener that starts the Intent given to its constructor from the stored activity,
 * whichever button is clicked.
 */
package app.firetv.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

public class StartIntentClickListener implements DialogInterface.OnClickListener {

    private final MainActivityBase activity;
    private final Intent intent;

    public StartIntentClickListener(MainActivityBase activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onClick(DialogInterface _dialog, int _which) {
        // The same Intent object is started again on every click.
        activity.startActivity(intent);
    }
}
