package app.firetv.listeners;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

public class PendingResetRunnable implements Runnable {
    public final MainActivityBase activity;
    /**
     * The constructor.
     *
     * @param activity The enclosing class object.
     */
    public PendingResetRunnable(MainActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Acts only while watchdogArmed is set, then clears it, so repeated runs do nothing until the
        // flag is set again.
        if (activity.watchdogArmed) {
            activity.fallBackToPushStream();
            activity.watchdogArmed = false;
        }
    }
}
