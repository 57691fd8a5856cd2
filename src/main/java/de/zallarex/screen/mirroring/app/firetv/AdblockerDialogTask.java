/*
 * Builds and shows a non-cancelable alert on MainActivityBase.appContext with an upgrade button
 * and an exit button, both acting on the activity reached through holder.owner. The owner's
 * adblockerDialogShown flag becomes true only once show() returns. Each close path sets it back to
 * false before doing its own work. If the window token is invalid, show() throws
 * BadTokenException, which is logged, and the flag is left unchanged.
 */
package de.zallarex.screen.mirroring.app.firetv;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.WindowManager;

/**
 * Shows a dialog for a detected ad blocker and keeps the owner's adblockerDialogShown flag in step
 * with it.
 */
public class AdblockerDialogTask implements Runnable {
    /**
     * The holder is the only route to the owning activity, whose flag, purchase source and upgrade
     * or finish actions the buttons use.
     */
    public final DnsAdblockCheckTask holder;

    public AdblockerDialogTask(DnsAdblockCheckTask holder) {
        super();
        this.holder = holder;
    }

    @Override
    public void run() {
        try {
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(MainActivityBase.appContext);

            // Without cancelation, back presses and outside taps do not close the dialog, so the
            // cancel listener runs only when cancel() is called on it.
            builder.setCancelable(false);
            builder.setTitle(MainActivityBase.appContext.getString(R.string.browser_adblocker_detect_title));
            builder.setMessage(MainActivityBase.appContext.getString(R.string.browser_adblocker_detect_msg));
            builder.setPositiveButton(MainActivityBase.appContext.getString(R.string.browser_adblocker_detect_btn_upgrade), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Every way the dialog closes resets adblockerDialogShown to false.
                    holder.owner.adblockerDialogShown = false;
                    // The purchase source is stored on the owner before startUpgrade is called, so
                    // it is already in place when the upgrade starts.
                    holder.owner.purchaseSource = "popup_external_adblocker_detected";
                    holder.owner.startUpgrade(false);
                }
            });
            builder.setNegativeButton(MainActivityBase.appContext.getString(R.string.browser_adblocker_detect_btn_exit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    holder.owner.adblockerDialogShown = false;
                    // Exit closes the owning activity itself, not just the dialog.
                    holder.owner.finish();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    holder.owner.adblockerDialogShown = false;
                }
            });

            builder.create().show();
            // Set after show() so that a BadTokenException thrown from show() skips this line and
            // the flag does not claim a dialog that never appeared.
            holder.owner.adblockerDialogShown = true;
        } catch(WindowManager.BadTokenException e) {
            Log.e(MainActivityBase.class.getCanonicalName(), "Fail to display Dialog (BadTokenException)");
        }
    }
}
