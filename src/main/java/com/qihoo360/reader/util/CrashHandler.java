/*
 * Records uncaught exceptions. On a crash it bumps a persisted crash counter and writes a
 * properties file to a log directory on external storage. That file holds version values, every
 * readable Build field and the stack traces of the exception and its causes. When the file is
 * written it sets an upload flag, then pauses two seconds and kills the process. takeCrashTimes
 * later reads the counter and resets it, and getInstance hands out one shared handler.
 */
package com.qihoo360.reader.util;

import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.util.Log;

import com.qihoo360.reader.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Properties;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	public static final String tag = CrashHandler.class.getSimpleName();

    private static long memoryBudget = 0;
    static {
        long max = Runtime.getRuntime().maxMemory();
        memoryBudget = (long) ((max > 16*1024*1024 ? max : 16*1024*1024) * 0.6 * 0.725);
    }
        
	private static boolean buildForRelease = true;
	private static int verCode = 0;
	private static String verName = "0";
	private static String logDir = "/sdcard/360reader/log";
	private static String logFileSuffix = ".txt";
	
	private static CrashHandler instance = null;

	private CrashHandler() {
	}

	/**
	 * Creates the handler on the first call and returns that same object on later calls.
	 */
	public static CrashHandler getInstance() {
		if (instance == null)
			instance = new CrashHandler();
		return instance;
	}

	/**
	 * Null becomes an empty string because Properties, a Hashtable, rejects null values.
	 */
	private String valueToString(Object value) {
		if (value == null)
			return "";
		else {
			return "" + value;
		}
	}

	/**
	 * Returns true only when the crash file was stored and closed without an exception; an
	 * unmounted card, a missing directory or a write error all give false.
	 */
	private boolean saveCrashInfo(Throwable ex) {

		boolean crashFileCreated = false;

		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Log.d(tag,
					"failed to save crash info because external sdcard is not mounted");
		} else {
			File parentLogDir = new File(logDir);
			// The result of mkdirs is not checked here; the next test accepts a directory that
			// already existed as well as a new one.
			parentLogDir.mkdirs();

			if (parentLogDir.exists() && parentLogDir.isDirectory()) {
				Properties crashProps = new Properties();
				crashProps.put("verName", verName);
				crashProps.put("verCode", String.valueOf(verCode));
				crashProps.put("buildForRelease",
						String.valueOf(buildForRelease));
				// field.get(null) reads static fields only; any field that cannot be read throws
				// and the empty catch skips it.
				for (Field field : Build.class.getDeclaredFields()) {
					try {
						field.setAccessible(true);
						crashProps.put(field.getName(),
								valueToString(field.get(null)));
					} catch (Exception e) {
					}

				}

				StringWriter writer = new StringWriter();
				PrintWriter pWriter = new PrintWriter(writer);
				ex.printStackTrace(pWriter);
				Throwable cause = ex.getCause();
				// Walks the cause chain, printing each cause's trace after the top-level one into
				// the same buffer.
				while (cause != null) {
					cause.printStackTrace(pWriter);
					cause = cause.getCause();
				}
				pWriter.close();
				crashProps.put("stackTrace", writer.toString());

				try {
					// The millisecond timestamp gives each crash its own file name, such as
					// crash-1700000000000.txt.
					String fileName = "crash-" + System.currentTimeMillis()
							+ logFileSuffix;
					FileOutputStream trace = new FileOutputStream(
							parentLogDir + File.separator + fileName, true);
					// store writes a comment line, a date line, then one escaped key=value line
					// per entry.
					crashProps.store(trace, "");
					trace.flush();
					trace.close();
					crashFileCreated = true;
				} catch (Exception e) {
					Log.e(tag, "Error occured while writing crash file...", e);
				}

			} else {
				Log.d(tag,
						"failed to save crash info because of failing create directory:"
								+ parentLogDir.getAbsolutePath());
			}
		}

		return crashFileCreated;
	}

	/**
	 * Returns the crashes counted since the previous call, or 0 if none, and removes the key so
	 * counting restarts from zero.
	 */
	public int takeCrashTimes() {
		int times = AppSettings.getPreferences().getInt("crash_times", 0);
		AppSettings.getPreferences().edit().remove("crash_times").commit();
		return times;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// With a null throwable the handler only logs and the process is left running.
		if (ex == null) {
			Log.e(tag, "catch null exception, why?");
		} else {
			Log.d(tag, "catch Exception:", ex);
            // The counter is committed before the crash file is attempted, so the crash is counted
            // even when saving fails.
            int crashTimes = AppSettings.getPreferences().getInt("crash_times", 0);
            AppSettings.getPreferences().edit().putInt("crash_times", crashTimes + 1)
                    .commit();

			if (saveCrashInfo(ex)) {
				AppSettings.getPreferences().edit().putBoolean("upload_crash_log", true)
						.commit();
			}

			try {
				Thread.sleep(2000);
			} catch (InterruptedException iex) {
			}

			// The process is ended here without passing the exception on to any other handler.
			Process.killProcess(Process.myPid());
			System.exit(0);
		}
	}

}
