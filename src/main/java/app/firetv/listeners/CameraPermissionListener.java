/*
 * Asks for the camera permission when a dialog button is pressed, tagging the request with
 * MainActivityBase.REQUEST_QR; the activity passed to the constructor is ignored.
 */
package app.firetv.listeners;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;
import compat.PermissionHelper;

public class CameraPermissionListener implements DialogInterface.OnClickListener {
    /**
     * The constructor.
     *
     * @param activity The enclosing class object.
     */
    public CameraPermissionListener(MainActivityBase activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The static appContext is cast to Activity, so it must hold an Activity at click time or
        // the cast throws ClassCastException.
        PermissionHelper.requestPermissions((Activity) MainActivityBase.appContext,
                new String[]{Manifest.permission.CAMERA},
                MainActivityBase.REQUEST_QR);
    }
}
