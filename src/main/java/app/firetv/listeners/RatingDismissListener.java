/*
 * Dialog button handler for declining a rating: any press turns off the activity's rating
 * reminder, both in memory and in stored preferences, and opens no store page.
 */
package app.firetv.listeners;

import android.content.DialogInterface;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

public class RatingDismissListener implements DialogInterface.OnClickListener{

    public final MainActivityBase activity;

    public RatingDismissListener(MainActivityBase mainActivity) {
        this.activity = mainActivity;
    }

    public void onClick(DialogInterface dialog, int id) {
        // Clears ratingRemindLater and its preference. commit writes the preference
        // synchronously before returning.
        activity.ratingRemindLater = false;
        activity.prefsEditor.putBoolean("ratingRemindLater",false);
        activity.prefsEditor.commit();
    }
}
