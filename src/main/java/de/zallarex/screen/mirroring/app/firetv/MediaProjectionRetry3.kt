/*
 * Fourth attempt to obtain the media projection, reaching the stored result through retry2 and
 * retry1; on success it continues setup, otherwise it posts the fifth and last attempt 1000 ms
 * later.
 */
package de.zallarex.screen.mirroring.app.firetv

import android.os.Handler

class MediaProjectionRetry3 constructor(@JvmField var retry2: MediaProjectionRetry2) : Runnable {
    override fun run() {
        try {
            MainActivityBase.Companion.mediaProjection =
                retry2.retry1.runnable.activity.projectionManager!!.getMediaProjection(
                    retry2.retry1.runnable.resultCode,
                    retry2.retry1.runnable.data!!
                )
        } catch (ex: Exception) {
            // do nothing
        }
        if (MainActivityBase.Companion.mediaProjection == null) {
            Handler().postDelayed(MediaProjectionRetry4(this), 1000)
        } else {
            retry2.retry1.runnable.activity.onProjectionReady()
        }
    }
}
