/*
 * Fifth and last attempt to obtain the media projection, about four seconds after the first. If it
 * is still null, the server and capture are stopped and an error is reported. Otherwise setup
 * continues as in the earlier attempts.
 */
package de.zallarex.screen.mirroring.app.firetv

class MediaProjectionRetry4 constructor(@JvmField var retry3: MediaProjectionRetry3) : Runnable {
    override fun run() {
        try {
            MainActivityBase.Companion.mediaProjection =
                retry3.retry2.retry1.runnable.activity.projectionManager!!.getMediaProjection(
                    retry3.retry2.retry1.runnable.resultCode,
                    retry3.retry2.retry1.runnable.data!!
                )
        } catch (ex: Exception) {
            // do nothing
        }
        if (MainActivityBase.Companion.mediaProjection == null) {
            retry3.retry2.retry1.runnable.activity.stopServer()
            retry3.retry2.retry1.runnable.activity.stopCapture()
            retry3.retry2.retry1.runnable.activity.reportError(
                "onActivityResult() - MediaProjection is null (Supermode off)",
                null
            )
        } else {
            retry3.retry2.retry1.runnable.activity.onProjectionReady()
        }
    }
}
