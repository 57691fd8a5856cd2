/*
 * Runnable that shows a cancelable alert reporting a failed restore, with the error detail
 * inserted into the localized message. Its two buttons open the system settings screen or the
 * activity's support dialog, and cancelling does nothing further.
 */
package app.firetv.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import de.zallarex.screen.mirroring.app.firetv.MainActivity;
import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;
import de.zallarex.screen.mirroring.app.firetv.R;

public class RestoreErrorDialog implements Runnable {

    public final MainActivity activity;
    /**
     * Text placed into the message template by String.format when the dialog is built.
     */
    public final String errorDetail;

    public RestoreErrorDialog(MainActivity activity, String detail) {
        this.activity = activity;
        this.errorDetail = detail;
    }

    @Override
    public void run() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityBase.appContext);
            builder.setCancelable(true);
            builder.setTitle(MainActivityBase.appContext.getString(R.string.upgrade_popup_restore_error_title));
            // If the localized template has no format specifier, the detail is dropped, because
            // String.format ignores extra arguments.
            builder.setMessage(String.format(MainActivityBase.appContext.getString(R.string.upgrade_popup_restore_error_msg), errorDetail));

            builder.setNegativeButton(MainActivityBase.appContext.getString(R.string.upgrade_popup_purchase_error_btn_settings),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Starts the general system settings screen with ACTION_SETTINGS,
                            // launched from the activity rather than the application context.
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_SETTINGS);
                            activity.startActivity(intent);
                        }
                    });

            builder.setNeutralButton(MainActivityBase.appContext.getString(R.string.upgrade_popup_purchase_error_btn_support), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Hands off to the activity's own support dialog; this alert is dismissed by
                    // the button press as usual.
                    activity.showSupportDialog();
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
