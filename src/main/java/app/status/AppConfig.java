/*
 * Holds a static setting that the crash handler reads when capturing logcat.
 */
package app.status;

public class AppConfig {
	// number of logcat lines written to the crash log
	public static int logLines;
}
