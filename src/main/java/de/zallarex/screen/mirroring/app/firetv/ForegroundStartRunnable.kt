/*
 * Continues projection setup once the foreground service is running; if it is not running yet,
 * checks once more after 2000 ms.
 */
package de.zallarex.screen.mirroring.app.firetv

import android.content.Intent
import android.os.Handler

class ForegroundStartRunnable constructor(
    @JvmField var activity: MainActivityBase,
    resultCode: Int,
    data: Intent?
) : Runnable {
    @JvmField
	var resultCode: Int = resultCode
	@JvmField
	var data: Intent? = data
	
	override fun run() {
		if (!MainActivityBase.serviceRunning) {
			Handler().postDelayed(ForegroundStartRetryRunnable(this), 2000L)
		} else {
			activity.onProjectionResult(resultCode, data)
		}
	}
}
