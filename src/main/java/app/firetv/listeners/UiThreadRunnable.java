package app.firetv.listeners;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

/**
 * Can be posted from any thread; it switches to the UI thread before calling onDevicesChanged.
 */
public class UiThreadRunnable implements Runnable {
    public final MainActivityBase activity;
    /**
     * The constructor.
     *
     * @param activity The enclosing class object.
     */
    public UiThreadRunnable(MainActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                MainActivityBase.onDevicesChanged(activity);
            }
        });
    }
}
