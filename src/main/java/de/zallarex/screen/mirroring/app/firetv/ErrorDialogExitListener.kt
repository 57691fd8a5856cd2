/*
 * Handles the error dialog's exit button by tearing down the mirroring session and closing the
 * activity. It clears errorReported, stops the server, resets the receiver details, and
 * disconnects the device. It also stops and destroys discovery, resets the piracy check state, and
 * then finishes.
 */
package de.zallarex.screen.mirroring.app.firetv

import android.content.DialogInterface

import com.connectsdk.discovery.DiscoveryManager

import state.PiracyCheckState

class ErrorDialogExitListener constructor(private val runnable: ErrorDialogRunnable) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        runnable.activity.errorReported = false
        if (runnable.activity.httpServer != null) {
            runnable.activity.httpServer!!.stop()
        }
        runnable.activity.deviceIp = ""
        runnable.activity.receiverName = "Unknown"
        runnable.activity.deviceManufacturer = "Unknown"

        if (runnable.activity.connectedDevice != null) {
            // The device listener is removed before disconnecting, and the field is nulled
            // afterwards.
            runnable.activity.connectedDevice!!.removeListener(runnable.activity.deviceListener)
            runnable.activity.connectedDevice!!.disconnect()
            runnable.activity.connectedDevice = null
        }

        if (runnable.activity.discoveryManager != null) {
            runnable.activity.discoveryManager!!.stop()
            // This also destroys the library's shared discovery instance, besides stopping the
            // activity's reference to it.
            DiscoveryManager.destroy()
            runnable.activity.discoveryManager = null
        }

        PiracyCheckState.reset()
        runnable.activity.finish()
    }
}
