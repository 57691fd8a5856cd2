/*
 * Opens the system Settings screen when the settings button of the purchase error dialog is
 * pressed, starting it from the activity that the popup holds.
 */
package de.zallarex.screen.mirroring.app.firetv;

import android.content.DialogInterface;
import android.content.Intent;

public class SettingsButtonListener implements DialogInterface.OnClickListener {

    public final PurchaseErrorPopup popup;

    public SettingsButtonListener(PurchaseErrorPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent settings = new Intent();
        settings.setAction(android.provider.Settings.ACTION_SETTINGS);
        popup.activity.startActivity(settings);
    }
}
