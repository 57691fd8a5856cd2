/*
 * Delayed second check that the foreground service is running: continues projection setup if so,
 * otherwise reports an error.
 */
package de.zallarex.screen.mirroring.app.firetv

class ForegroundStartRetryRunnable constructor(private val runnable: ForegroundStartRunnable) : Runnable {
    override fun run() {
        if (!MainActivityBase.serviceRunning) {
            runnable.activity.reportError("onActivityResult() - ForegroundService could not be started in time", null)
        } else {
            runnable.activity.onProjectionResult(runnable.resultCode, runnable.data)
        }
    }
}
