/*
 * When the error dialog is cancelled, clears errorReported on the activity held by the runnable
 * that built the dialog.
 */
package de.zallarex.screen.mirroring.app.firetv

import android.content.DialogInterface

class ErrorDialogCancelListener constructor(private val runnable: ErrorDialogRunnable) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {
        runnable.activity.errorReported = false
    }
}
