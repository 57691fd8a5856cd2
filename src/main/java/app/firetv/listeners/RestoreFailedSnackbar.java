/*
 * Runnable that shows a five-second snackbar on the activity's content view saying a restore
 * failed, with an action button that opens the support dialog. The background is set to the black
 * color resource, and text styling and showing are left to AppHelpers.styleTextAndShow.
 */
package app.firetv.listeners;

import android.graphics.Color;
import android.view.View;

import com.google.android.gms.measurement.internal.AppHelpers;
import com.google.android.material.snackbar.Snackbar;

import de.zallarex.screen.mirroring.app.firetv.MainActivity;
import de.zallarex.screen.mirroring.app.firetv.R;

public class RestoreFailedSnackbar implements Runnable {

    public final MainActivity activity;

    public RestoreFailedSnackbar(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Snackbar snackbar = Snackbar.make(activity.contentView, activity.getResources().getString(R.string.upgrade_snackbar_restore_failed), Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.WHITE);
        // Overrides the LENGTH_LONG given to make with an explicit 5000 ms.
        snackbar.setDuration(5000);
        // Both callbacks are empty, so showing and dismissal trigger nothing.
        snackbar.addCallback(new Snackbar.Callback() {

            @Override
            public void onDismissed(Snackbar bar, int event) {
            }

            @Override
            public void onShown(Snackbar bar) {
            }
        });

        snackbar.setAction(activity.getResources().getString(R.string.upgrade_snackbar_restore_failed_support_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showSupportDialog();
            }
        });

        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(activity.getResources().getColor(R.color.colorBlack));

        AppHelpers.styleTextAndShow(snackbarView.findViewById(R.id.snackbar_text), Color.WHITE, 3,
                snackbar);
    }
}
