/*
 * Called when a database write completes. Only on success does it delete the mirrorId + "sender"
 * child, e.g. "abcsender" for mirrorId "abc", from activity.databaseReference. A DatabaseError or
 * a null reference makes it do nothing.
 */
package app.firetv.listeners;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

public class SenderWriteCompletionListener implements DatabaseReference.CompletionListener {

    private final MainActivityBase activity;

    public SenderWriteCompletionListener(MainActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
        if (databaseError == null) {
            if (activity.databaseReference != null) {
                activity.databaseReference.child(activity.mirrorId + "sender").removeValue();
            }
        }
    }
}
