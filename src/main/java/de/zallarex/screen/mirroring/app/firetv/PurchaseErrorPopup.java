/*
 * A Runnable that MainActivity.showPurchaseErrorDialog posts to the UI thread. It builds a
 * cancelable purchase error dialog whose pro, settings and support buttons each receive this
 * popup, and through it the activity and the message.
 */
package de.zallarex.screen.mirroring.app.firetv;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.WindowManager;

public class PurchaseErrorPopup implements Runnable {

    public final MainActivity activity;
    public final String message;

    public PurchaseErrorPopup(MainActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityBase.appContext);
            builder.setCancelable(true);
            builder.setTitle(MainActivityBase.appContext.getString(R.string.upgrade_popup_purchase_error_title));
            // String.format inserts message into the template, so the message appears only if
            // upgrade_popup_purchase_error_msg holds a matching format specifier; an unused
            // argument is ignored.
            builder.setMessage(String.format(MainActivityBase.appContext.getString(R.string.upgrade_popup_purchase_error_msg), message));

            builder.setPositiveButton(MainActivityBase.appContext
                            .getString(R.string.upgrade_popup_purchase_error_btn_pro),
                    new ProButtonListener(this));
            builder.setNegativeButton(MainActivityBase.appContext
                            .getString(R.string.upgrade_popup_purchase_error_btn_settings),
                    new SettingsButtonListener(this));
            builder.setNeutralButton(MainActivityBase.appContext
                            .getString(R.string.upgrade_popup_purchase_error_btn_support),
                    new SupportButtonListener(this));
            // Cancelling only closes the dialog and triggers no further action.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();

        } catch (WindowManager.BadTokenException e) {
            // A BadTokenException from show() is only logged, so the error dialog is simply not
            // shown.
            Log.e("de.zallarex.screen.mirroring.app.firetv.MainActivityBase", "Fail to display Dialog (BadTokenException)");
        }
    }
}
