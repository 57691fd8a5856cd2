/*
 * First attempt to obtain the media projection from the stored activity result, kept in fields so
 * the retry chain can reuse it. On success setup continues. Otherwise a chain of up to four more
 * tries starts, spaced one second apart.
 */
package de.zallarex.screen.mirroring.app.firetv

import android.content.Intent
import android.os.Handler

class MediaProjectionStartRunnable constructor(
    @JvmField var activity: MainActivityBase,
    resultCode: Int,
    data: Intent?
) : Runnable {
    @JvmField
	var resultCode: Int = resultCode
	@JvmField
	var data: Intent? = data

    override fun run() {
        try {
            // A null intent or projectionManager throws here and is swallowed, leaving the field
            // as it was.
            MainActivityBase.mediaProjection = activity.projectionManager!!.getMediaProjection(resultCode, data!!)
        } catch (ex: Exception) {
            // do nothing
        }
        if (MainActivityBase.Companion.mediaProjection == null) {
            Handler().postDelayed(MediaProjectionRetry1(this), 1000)
        } else {
            activity.onProjectionReady()
        }
    }
}
