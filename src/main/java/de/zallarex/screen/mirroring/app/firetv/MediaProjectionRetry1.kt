/*
 * Second attempt to obtain the media projection, one second after the first; on success it
 * continues setup, otherwise it schedules the third attempt after 1000 ms.
 */
package de.zallarex.screen.mirroring.app.firetv

import android.os.Handler

class MediaProjectionRetry1 constructor(@JvmField var runnable: MediaProjectionStartRunnable) : Runnable {
    override fun run() {
        try {
            MainActivityBase.Companion.mediaProjection =
                runnable.activity.projectionManager!!.getMediaProjection(runnable.resultCode, runnable.data!!)
        } catch (ex: Exception) {
            // do nothing
        }
        // The outcome is judged by the shared companion field, not by a local result.
        if (MainActivityBase.Companion.mediaProjection == null) {
            Handler().postDelayed(MediaProjectionRetry2(this), 1000)
        } else {
            runnable.activity.onProjectionReady()
        }
    }
}
