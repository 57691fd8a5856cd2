/*
 * Click handler that only refreshes the layout while casting is active. Otherwise it clears
 * fallback mode and checks connectivity through AdTracker. With a network it either connects or
 * posts a WatchAdDialogRunnable to the UI thread; without one it returns to the main view with a
 * ten-second snackbar reporting no network.
 */
package app.firetv.listeners;

import android.graphics.Color;
import android.view.View;

import com.google.android.gms.measurement.internal.AppHelpers;
import com.google.android.material.snackbar.Snackbar;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;
import de.zallarex.screen.mirroring.app.firetv.R;

// listener to re-check network connectivity
public class NetworkCheckClickListener implements View.OnClickListener {

    public final MainActivityBase activity;

    public NetworkCheckClickListener(MainActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (MainActivityBase.castingActive) {
            activity.updateLayoutState();
        }
        else {
            // Cleared on every retry, even when the network then turns out to be down.
            activity.fallbackActive = false;

            // init runs before instance is read, because the static instance is what answers
            // isNetworkConnected.
            app.status.AdTracker.init(MainActivityBase.appContext);
            if (app.status.AdTracker.instance.isNetworkConnected()) {
                // connect
                if (activity.checkPiracy)
                    activity.connect();
                else
                    activity.runOnUiThread(new WatchAdDialogRunnable(activity));
            }
            else {
                activity.showMainView();

                final Snackbar snackbar = Snackbar.make(activity.rootView, activity.getResources().getString(R.string.no_network_snackbar_msg), Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(Color.WHITE);
                // This explicit 10000 ms duration replaces the LENGTH_LONG passed to make.
                snackbar.setDuration(10000);
                snackbar.addCallback(new SnackbarCallback2(activity));

                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));

                AppHelpers.styleTextAndShow(snackbarView.findViewById(R.id.snackbar_text), Color.WHITE, 6,
                        snackbar);
            }
        }
    }
}
