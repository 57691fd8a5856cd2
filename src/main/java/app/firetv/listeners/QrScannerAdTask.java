/*
 * When run, it builds a dialog on the static appContext with texts from the activity's resources,
 * and its single OK button calls activity.connect(). So connecting continues only through that
 * button, or at once when the dialog cannot be shown.
 */
package app.firetv.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.WindowManager;

import de.zallarex.screen.mirroring.app.firetv.MainActivity;
import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;
import de.zallarex.screen.mirroring.app.firetv.R;

/**
 * The app's own house ad, shown when no rewarded or interstitial ad could be loaded: it points to the
 * built-in QR scanner. Mirroring goes on once it is closed, as after an ad.
 */
public class QrScannerAdTask implements Runnable {

    public final MainActivity activity;

    public QrScannerAdTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // The dialog is hosted by MainActivityBase.appContext, not by this task's activity. If
            // that window is gone, show() throws BadTokenException, which is caught below.
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityBase.appContext);
            // The dialog is not cancelable, so back or an outside tap cannot close it. OK, which
            // calls connect(), is the only way on.
            builder.setTitle(activity.getResources().getString(R.string.qr_ad_title))
                    .setMessage(activity.getResources().getString(R.string.qr_ad_msg))
                    .setCancelable(false)
                    .setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            activity.connect();
                        }
                    });
            builder.create().show();
        } catch (WindowManager.BadTokenException e) {
            // Without a window for the ad, mirroring goes on at once.
            Log.e("de.zallarex.screen.mirroring.app.firetv.MainActivityBase", "Fail to display Dialog (BadTokenException)");
            activity.connect();
        }
    }
}
