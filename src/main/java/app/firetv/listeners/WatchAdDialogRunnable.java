/*
 * Shows a three-button dialog that offers either an upgrade or a rewarded ad before mirroring. The
 * positive button starts the purchase flow tagged with this popup's source. The negative button
 * loads a rewarded ad behind a loading dialog that is closed 20 seconds later. The neutral button
 * only closes the dialog. After the dialog appears, the negative button stays disabled for 9
 * seconds and counts down in its label; a BadTokenException while showing is logged and the dialog
 * is skipped.
 */
package app.firetv.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;
import de.zallarex.screen.mirroring.app.firetv.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import app.status.AdTracker;

public class WatchAdDialogRunnable implements Runnable {
    public final MainActivityBase activity;
    /**
     * The constructor.
     *
     * @param activity The enclosing class object.
     */
    public WatchAdDialogRunnable(MainActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // build notification dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityBase.appContext);
            builder.setTitle(activity.getResources().getString(R.string.app_name2));

            // Below Android 10 the no-sound message is used, as in the upgrade snackbar and toast.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                builder.setMessage(activity.getResources().getString(R.string.mirror_ad_no_sound_msg));
            } else {
                builder.setMessage(activity.getResources().getString(R.string.mirror_ad_msg));
            }

            builder.setCancelable(true)
                    .setPositiveButton(activity.getResources().getString(R.string.mirror_ad_btn_pro),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The static instance is passed to trackUpgradeClick, not this
                                    // runnable's activity field.
                                    AdTracker.trackUpgradeClick(MainActivityBase.instance);

                                    // Sets purchaseSource to this dialog's tag before
                                    // startUpgrade(false). UpgradeSnackbarRunnable does
                                    // the same with its own tag.
                                    activity.purchaseSource = "popup_watch_ad_to_mirror";
                                    activity.startUpgrade(false);
                                }
                            })
                    .setNegativeButton(activity.getResources().getString(R.string.mirror_ad_btn_watch), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // loadRewardedAd and showAdLoadingDialog run at once; dismissAdLoadingDialog follows
                            // 20 seconds later.
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    // The loading dialog is dismissed after 20 s with no check,
                                    // whether or not the ad has loaded or been shown by then.
                                    activity.loadRewardedAd();
                                    activity.showAdLoadingDialog();
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            activity.runOnUiThread(new Runnable() {
                                                public void run() {

                                                    activity.dismissAdLoadingDialog();
                                                }
                                            });
                                        }
                                    }, 20000); // 20 seconds
                                }
                            });
                        }
                    })
                    .setNeutralButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        // Cancel does nothing beyond the dismissal that AlertDialog buttons
                        // perform on their own.
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            final AlertDialog dialog = builder.create();
            // count down on the negative button while the dialog is shown
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog2) {
                    // retrieve Negative button and store text:
                    final Button negButton = ((AlertDialog) dialog2).getButton(AlertDialog.BUTTON_NEGATIVE);
                    // The original label is kept so each tick can append the remaining seconds to
                    // it and onFinish can restore it.
                    final CharSequence negButtonText = negButton.getText();
                    negButton.setEnabled(false); // disable button

                    // set counter time
                    CountDownTimer countDownTimer = new CountDownTimer(9000, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // toSeconds truncates, so adding 1 rounds up: 8999 ms shows 9, 8000
                            // shows 9, 7999 shows 8, and the last value shown before the end is 1.
                            negButton.setText(String.format(Locale.getDefault(),
                                    "%s (%d)", negButtonText,
                                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));
                        }

                        @Override
                        public void onFinish() {
                            // If the dialog was dismissed during the countdown, the button is left
                            // untouched.
                            if (((AlertDialog) dialog2).isShowing()) {
                                negButton.setEnabled(true); // reenable button
                                negButton.setText(negButtonText);
                            }
                        }
                    };
                    countDownTimer.start();
                }
            });
            // show it
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            // Reached when appContext has no valid window token; nothing is shown and only this
            // log line is written.
            Log.e("de.zallarex.screen.mirroring.app.firetv.MainActivityBase",
                    "Fail to display Dialog (BadTokenException)");
        }
    }
}
