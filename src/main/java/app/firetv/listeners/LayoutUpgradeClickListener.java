package app.firetv.listeners;

import android.view.View;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

public class LayoutUpgradeClickListener implements View.OnClickListener {

    public final MainActivityBase activity;

    public LayoutUpgradeClickListener(MainActivityBase mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        // Sets purchaseSource to the marker "layout_upgrade" and starts the upgrade without the overlay.
        activity.purchaseSource = "layout_upgrade";
        activity.startUpgrade(false);
    }

}
