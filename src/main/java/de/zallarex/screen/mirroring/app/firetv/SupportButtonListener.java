/*
 * Handles the support button by storing the popup's error message in the activity's supportMessage
 * first, then calling showSupportDialog.
 */
package de.zallarex.screen.mirroring.app.firetv;

import android.content.DialogInterface;

public class SupportButtonListener implements DialogInterface.OnClickListener {

    public final PurchaseErrorPopup popup;

    public SupportButtonListener(PurchaseErrorPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // show support dialog
        popup.activity.supportMessage = popup.message;
        popup.activity.showSupportDialog();
    }
}
