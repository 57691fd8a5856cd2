/*
 * Third attempt to obtain the media projection, reaching the activity and the stored result
 * through retry1; on success it continues setup, otherwise it schedules the fourth attempt after
 * 1000 ms.
 */
package de.zallarex.screen.mirroring.app.firetv

import android.os.Handler

class MediaProjectionRetry2 constructor(@JvmField var retry1: MediaProjectionRetry1) : Runnable {
    override fun run() {
        try {
            MainActivityBase.Companion.mediaProjection = retry1.runnable.activity.projectionManager!!.getMediaProjection(
                retry1.runnable.resultCode,
                retry1.runnable.data!!
            )
        } catch (ex: Exception) {
            // do nothing
        }
        if (MainActivityBase.Companion.mediaProjection == null) {
            Handler().postDelayed(MediaProjectionRetry3(this), 1000)
        } else {
            retry1.runnable.activity.onProjectionReady()
        }
    }
}
