/*
 * Handles the disconnect button by resetting the receiver's identity to an empty IP and "Unknown"
 * names, then releasing the device in one of two ways. When nothing is pending and casting is
 * active, the server and capture stop at once, and 500 ms later the DIAL app is closed and the
 * device is dropped. When a connect, projection or launch is pending, all three flags are cleared
 * and the device is disconnected at once. The layout is refreshed right away and again after any
 * delayed cleanup.
 */
package app.firetv.listeners;

import android.os.Handler;
import android.view.View;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

public class DisconnectClickListener implements View.OnClickListener {
    public final MainActivityBase activity;
    /**
     * The constructor.
     *
     * @param activity The enclosing class object.
     */
    public DisconnectClickListener(MainActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The identity fields are cleared before either branch, so the updateLayoutState call at
        // the end already sees them reset.
        activity.deviceIp = "";
        activity.receiverName = "Unknown";
        activity.deviceManufacturer = "Unknown";
        // With no connect or launch pending, an existing device is torn down. Otherwise the
        // pending flags are cleared and the device is disconnected and dropped.
        if (!activity.connecting && !activity.projectionRequested && !activity.launchPending) {
            if (activity.connectedDevice != null) {
                if (MainActivityBase.castingActive) {
                    activity.stopServer();
                    activity.stopCapture();
                    // closeDialApp and the device teardown run 500 ms after the stops; until then
                    // connectedDevice stays set, so the immediate updateLayoutState below still
                    // sees a device. The identity fields are cleared again in case they were set
                    // during the wait.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            activity.closeDialApp();

                            activity.deviceIp = "";
                            activity.receiverName = "Unknown";
                            activity.deviceManufacturer = "Unknown";
                            // A second tap may have disconnected the device already.
                            if (activity.connectedDevice != null) {
                                activity.connectedDevice.removeListener(activity.deviceListener);
                                activity.connectedDevice.disconnect();
                                activity.connectedDevice = null;
                            }
                            activity.updateLayoutState();
                        }
                    }, 500);
                } else {
                    // If nothing is casting, the device is released at once, with the listener
                    // removed before disconnect is called.
                    activity.connectedDevice.removeListener(activity.deviceListener);
                    activity.connectedDevice.disconnect();
                    activity.connectedDevice = null;
                }
            }
        } else {
            // Clearing all three flags cancels whichever connect, projection request or launch was
            // pending.
            activity.connecting = false;
            activity.projectionRequested = false;
            activity.launchPending = false;
            if (MainActivityBase.castingActive) {
                activity.stopServer();
                activity.stopCapture();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        activity.closeDialApp();
                        activity.updateLayoutState();
                    }
                }, 500);
            }
            // The pending connection is dropped with its listener.
            if (activity.connectedDevice != null) {
                activity.connectedDevice.removeListener(activity.deviceListener);
                activity.connectedDevice.disconnect();
            }
            // Set to null even when it already was, so this branch always ends with no device.
            activity.connectedDevice = null;
        }
        // Runs in both branches; the delayed runnables call updateLayoutState again after their
        // cleanup.
        activity.updateLayoutState();
    }
}
