/*
 * Shows a long upgrade toast whose message switches to a no-sound variant below Android 10. Its
 * frame and text color are changed only when the toast exposes a view.
 */
package app.firetv.listeners;

import android.graphics.PorterDuff;
import android.os.Build;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;
import de.zallarex.screen.mirroring.app.firetv.R;

public class UpgradeToastRunnable implements Runnable {
    public final MainActivityBase activity;
    /**
     * The constructor.
     *
     * @param activity The enclosing class object.
     */
    public UpgradeToastRunnable(MainActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast toast;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            toast = Toast.makeText(activity.getApplicationContext(),
                    activity.getResources().getString(R.string.upgrade_toast_no_sound), Toast.LENGTH_LONG);
        } else {
            toast = Toast.makeText(activity.getApplicationContext(),
                    activity.getResources().getString(R.string.upgrade_toast), Toast.LENGTH_LONG);
        }
        View toastView = toast.getView();
        // getView returns null for text toasts drawn by the system on newer Android releases, and
        // the default look then stays.
        if (toastView != null) {
            // Change the toast background color
            toastView.setBackgroundResource(android.R.drawable.toast_frame);
            // SRC_ATOP tints the toast frame black while keeping the drawable's shape.
            toastView.getBackground().setColorFilter(activity.getResources().getColor(R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);

            // Change the toast message color
            TextView textView = toastView.findViewById(android.R.id.message);
            // The standard toast layout holds its text in android.R.id.message.
            textView.setTextColor(activity.getResources().getColor(R.color.colorWhite));
        }
        toast.show();
    }
}
