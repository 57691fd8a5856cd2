/*
 * Resolves a known ad host on a background thread and, if the answer shows a DNS ad blocker, logs
 * an analytics event and posts a dialog to the UI thread unless one was already shown.
 */
package de.zallarex.screen.mirroring.app.firetv

import android.os.AsyncTask

import java.net.InetAddress
import java.net.UnknownHostException

class DnsAdblockCheckTask constructor(@JvmField val owner: MainActivityBase) : AsyncTask<String, Any, Any>() {
    override fun doInBackground(vararg params: String): Any? {
        try {
            val addr = InetAddress.getByName("googleads.g.doubleclick.net")
            val result = addr.hostAddress

            // A DNS ad blocker resolves ad hosts to 0.0.0.0
            if ("0.0.0.0" == result) {
                if (owner.analytics != null) {
                    owner.analytics!!.logEvent("dns_adblocker", null)
                }
                if (!owner.adblockerDialogShown) {
                    // The dialog work is handed to the UI thread because this method runs off it.
                    owner.runOnUiThread(AdblockerDialogTask(this))
                }
            }
        } catch (e: UnknownHostException) {
            // A failed lookup is only printed, with no event logged and no dialog shown.
            e.printStackTrace()
        }
        return null
    }
}
