/*
 * Singleton that becomes the process's default uncaught-exception handler once init has run. For
 * each crash it logs the exception, appends the time, thread name and stack trace to crash.log,
 * and then passes the exception on to the handler that was installed before init.
 */
package com.zenverex.bigeyes;

import android.util.Log;

import com.zenverex.sdk.utils.SPConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Process-wide handler of uncaught exceptions: writes the stack trace to a crash log under
 * EMULATOR_SAVE_PATH, then hands the exception on to the handler that was there before.
 */
public class AppExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static AppExceptionHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public static synchronized AppExceptionHandler getInstance() {
		if (instance == null) {
			instance = new AppExceptionHandler();
		}
		return instance;
	}

	public void init() {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// On a repeated init, the current handler is this object. Storing it as defaultHandler
		// would make uncaughtException call itself without end.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("AppExceptionHandler", "uncaught exception in " + thread.getName(), ex);
		try {
			File dir = new File(SPConfig.EMULATOR_SAVE_PATH);
			dir.mkdirs();
			// The writer opens the file in append mode, so earlier crash entries stay in the log.
			PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash.log"), true));
			writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + thread.getName());
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			// A failure while writing the log is only logged, so the exception still reaches the
			// previous handler.
			Log.e("AppExceptionHandler", "could not write the crash log", e);
		}
		// The previous handler is called last because it may end the process.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
