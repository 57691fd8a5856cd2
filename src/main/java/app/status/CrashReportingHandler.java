/*
 * Writes a best-effort crash log whenever a thread throws an uncaught exception. On a crash it
 * runs logcat for the last AppConfig.logLines lines and writes them to a fixed file in the app's
 * files directory. It then waits sleepMillis and hands the thread and throwable to the handler it
 * wraps, so normal crash handling still follows.
 */
package app.status;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class CrashReportingHandler implements Thread.UncaughtExceptionHandler {
	
	public final Thread.UncaughtExceptionHandler defaultHandler;
	public final int sleepMillis;
	
	/**
	 * defaultHandler must be non-null, since uncaughtException always delegates to it at the end.
	 */
	public CrashReportingHandler(int sleepMillis, Thread.UncaughtExceptionHandler defaultHandler) {
		this.sleepMillis = sleepMillis;
		this.defaultHandler = defaultHandler;
	}
	
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {

		//Write log with error
		Process process = null;
		InputStream in = null;
		BufferedReader reader = null;
		OutputStreamWriter writer = null;
		try {
			
			// -t makes logcat print the requested number of recent lines and exit instead of
			// streaming; threadtime adds the time, process and thread ids to each line.
			process = Runtime.getRuntime().exec("logcat -t "+AppConfig.logLines+" -v threadtime");
			in = process.getInputStream();
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
	
			StringBuilder log = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				log.append(line + "\n");
			}
			// Overwrites the previous log on each crash. If MainActivityBase.appContext is null,
			// the NullPointerException is swallowed by the catch below and no log is written.
			writer = new OutputStreamWriter(new FileOutputStream(new File(MainActivityBase.appContext.getFilesDir(), "de.zallarex.screen.mirroring.app.firetv.log")));
			writer.write(log.toString());
			writer.close();
		} catch (Throwable e) {
			// writing the crash log is best effort
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		throwable.toString();
        try {
            // The pause runs before delegation; an interrupt or any other failure is ignored so
            // delegation always happens.
            Thread.sleep(sleepMillis);
        } catch (Throwable ex) {}
        defaultHandler.uncaughtException(thread, throwable);
    }
}
