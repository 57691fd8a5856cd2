/*
 * Sends the user to network settings, choosing the screen by Android version, and starts it with
 * request code 0.
 */
package app.firetv.listeners;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

public class WifiSettingsClickListener implements View.OnClickListener {
    public final MainActivityBase activity;
    /**
     * The constructor.
     *
     * @param activity The enclosing class object.
     */
    public WifiSettingsClickListener(MainActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // From Android 10 (Q) the internet connectivity panel opens as an overlay; Settings.Panel
        // exists only from Q, so earlier releases get the full Wi-Fi settings screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            activity.startActivityForResult(new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY), 0);
        } else {
            activity.startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 0);
        }
    }
}
