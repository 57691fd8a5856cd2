/*
 * Runnable that shows a cancelable alert telling the user a purchase is still pending, built on
 * the shared application context. Its OK button and cancel handler take no action, so the dialog
 * is purely informational.
 */
package app.firetv.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.WindowManager;

import de.zallarex.screen.mirroring.app.firetv.MainActivity;
import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;
import de.zallarex.screen.mirroring.app.firetv.R;

public class PurchasePendingDialog implements Runnable {

    public PurchasePendingDialog(MainActivity activity) {

    }

    @Override
    public void run() {
        // Since run creates and shows a dialog, it must execute on the UI thread.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityBase.appContext);
            builder.setCancelable(true);
            builder.setTitle(MainActivityBase.appContext.getString(R.string.upgrade_popup_purchase_pending_title));
            builder.setMessage(MainActivityBase.appContext.getString(R.string.upgrade_popup_purchase_pending_msg));

            builder.setPositiveButton(MainActivityBase.appContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e("de.zallarex.screen.mirroring.app.firetv.MainActivityBase", "Fail to display Dialog (BadTokenException)");
        }
    }
}
