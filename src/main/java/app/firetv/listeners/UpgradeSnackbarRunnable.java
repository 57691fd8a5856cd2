/*
 * Builds an upgrade prompt snackbar on the activity's content view and hands it to AppHelpers for
 * display. The message depends on the Android version, and the action button starts the purchase
 * flow tagged with the snackbar's source. The background and action color are changed before
 * display.
 */
package app.firetv.listeners;

import android.graphics.Color;
import android.os.Build;
import android.view.View;

import com.google.android.gms.measurement.internal.AppHelpers;
import com.google.android.material.snackbar.Snackbar;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;
import de.zallarex.screen.mirroring.app.firetv.R;
import app.status.AdTracker;

public class UpgradeSnackbarRunnable implements Runnable {
    public final MainActivityBase activity;
    /**
     * The constructor.
     *
     * @param activity The enclosing class object.
     */
    public UpgradeSnackbarRunnable(MainActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Snackbar snackbar;
        // Below Android 10 (Q) the no-sound variant of the message is used; Q and later get the
        // standard one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            snackbar = Snackbar.make(
                    activity.contentView, activity.getResources().getString(R.string.upgrade_snackbar_settings_no_sound_msg),
                    Snackbar.LENGTH_LONG);
        } else {
            snackbar = Snackbar.make(
                    activity.contentView, activity.getResources().getString(R.string.upgrade_snackbar_settings_msg),
                    Snackbar.LENGTH_LONG);
        }
        snackbar.setActionTextColor(Color.WHITE);
        // setDuration replaces LENGTH_LONG with an explicit 5000 ms.
        snackbar.setDuration(5000);

        // SnackbarCallback2's handlers have empty bodies, so showing and dismissing trigger
        // nothing further.
        snackbar.addCallback(new SnackbarCallback2(activity));
        snackbar.setAction(activity.getResources().getString(R.string.upgrade_snackbar_settings_btn), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action records the upgrade click and sets purchaseSource to the snackbar's tag,
                // then calls startUpgrade(false). This matches the positive button in
                // WatchAdDialogRunnable.
                AdTracker.trackUpgradeClick(MainActivityBase.instance);

                activity.purchaseSource = "snackbar_upgrade_settings";
                activity.startUpgrade(false);
            }
        });
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(activity.getResources().getColor(R.color.colorAccentDark));
        // show() is not called in this method; the snackbar is passed to
        // AppHelpers.styleTextAndShow along with its text view, white and 3.
        AppHelpers.styleTextAndShow(snackbarView.findViewById(R.id.snackbar_text),
                Color.WHITE, 3, snackbar);
    }
}
