/*
 * On the support button, sends a feedback mail carrying the error message, then clears the
 * activity's errorReported flag.
 */
package de.zallarex.screen.mirroring.app.firetv

import android.content.DialogInterface

class ErrorDialogSupportListener constructor(private val runnable: ErrorDialogRunnable) :
        DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        MainActivityBase.sendFeedbackMail(runnable.activity, runnable.message)
        runnable.activity.errorReported = false
    }
}
