/*
 * Ends the current session and counts one more use. The count lives in activity.usesCount and is
 * saved under the "usesCount" preference key, so the two stay equal.
 */
package app.firetv.listeners;

import android.os.Handler;
import android.view.View;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

/**
 * Stops the server and capture, advances usesCount and stores it, then calls
 * handleUsesCountChanged one second later.
 */
public class UsesCountClickListener implements View.OnClickListener {
    public final MainActivityBase activity;
    /**
     * The constructor.
     *
     * @param activity The enclosing class object.
     */
    public UsesCountClickListener(MainActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        activity.stopServer();
        activity.stopCapture();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                activity.closeDialApp();
            }
        }, 500);

        // Pre-increment updates the field and yields the new value: 4 becomes 5, and 5 is stored.
        int currentUsesCount = ++activity.usesCount;
        activity.prefsEditor.putInt("usesCount", currentUsesCount);
        activity.prefsEditor.commit();

        // This Handler runs on the click's UI looper, so the 1000 ms post fires after the 500 ms
        // closeDialApp post. runOnUiThread then runs the callback straight away, since it is
        // already on the UI thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        MainActivityBase.handleUsesCountChanged(activity);
                    }
                });
            }
        }, 1000);
    }
}
