/*
 * Builds and shows the mirroring error dialog, with the given message appended to the standard
 * text, a support button, an exit button and a cancel handler. Each listener receives this
 * runnable so it can reach the activity and the message, and each clears errorReported. If the
 * window can no longer host a dialog, the failure is logged and errorReported is cleared here
 * instead, since no listener will ever run.
 */
package de.zallarex.screen.mirroring.app.firetv

import android.app.AlertDialog
import android.util.Log
import android.view.WindowManager

class ErrorDialogRunnable constructor(@JvmField var activity: MainActivityBase, var message: String) : Runnable {
    override fun run() {
        try {
            // appContext holds the main activity, which hosts the dialog.
            val ab = AlertDialog.Builder(MainActivityBase.appContext!!)
            ab.setTitle(activity.resources.getString(R.string.mirror_error_title))
                .setMessage(activity.resources.getString(R.string.mirror_error_msg) + message)
                .setCancelable(true)
                .setPositiveButton(
                    activity.resources.getString(R.string.mirror_error_btn_support),
                    ErrorDialogSupportListener(this)
                )
                .setNegativeButton(activity.resources.getString(R.string.mirror_error_btn_exit), ErrorDialogExitListener(this))
                .setOnCancelListener(ErrorDialogCancelListener(this))
            ab.create().show()
        } catch (ex: WindowManager.BadTokenException) {
            Log.e(
                "de.zallarex.screen.mirroring.app.firetv.MainActivityBase",
                "Fail to display Dialog (BadTokenException)"
            )
            activity.errorReported = false
        }
    }
}
