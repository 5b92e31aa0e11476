package com.elnevan.patient.api;

import android.os.Build;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.connect.SendTaskManager;
import com.elrinex.tkecg.util.IOUtils;
import com.elrinex.tkecg_h01.ecg.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Default handler for uncaught exceptions, installed when the instance is created. A crash is
 * written as a report to FileUtils.CRASH_PATH and sent as a bug report (task SENDBUGMSG), then
 * passed on to the handler that was installed before, which ends the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Time given to the bug report to go out before the process ends.
	 */
	private static final long UPLOAD_WAIT = 2000L;

	private static CrashHandler instance;

	private final Thread.UncaughtExceptionHandler previous;

	private CrashHandler() {
		// The old handler is read before this one replaces it, so a crash can still be passed on.
		// Creating the instance is what installs the handler.
		previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * Puts the previous handler back, so crashes during shutdown are no longer reported.
	 */
	public void stop() {
		// The old handler is restored only while this is still the default, so a handler installed
		// later is not overwritten.
		if (Thread.getDefaultUncaughtExceptionHandler() == this) {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		try {
			String report = buildReport(t, e);
			// If saving throws, the send is skipped as well, because both are in the same try.
			File file = saveReport(report);
			SendTaskManager.getInstance(DfthMonitorApplication.getInstance()).sendTask(
					SendTaskManager.SENDBUGMSG, new Object[] { report, file });
			// This blocks the crashing thread so the queued bug report has time to go out before
			// the previous handler ends the process.
			Thread.sleep(UPLOAD_WAIT);
		} catch (Throwable ignored) {
			// The crash itself must still reach the previous handler.
		}
		// With no earlier handler the process is ended here, so it never keeps running after an
		// uncaught exception.
		if (previous != null) {
			previous.uncaughtException(t, e);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}

	private String buildReport(Thread t, Throwable e) {
		StringWriter writer = new StringWriter();
		PrintWriter out = new PrintWriter(writer);
		// A new SimpleDateFormat is made per call because the class is not thread-safe and a crash
		// may come from any thread.
		out.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		out.println("app: " + DfthMonitorApplication.getSystemVersion() + " ("
				+ DfthMonitorApplication.getSystemVersionCode() + ")");
		out.println("device: " + Build.MANUFACTURER + " " + Build.MODEL);
		out.println("android: " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")");
		out.println("thread: " + t.getName());
		e.printStackTrace(out);
		out.flush();
		return writer.toString();
	}

	private File saveReport(String report) throws Exception {
		File dir = new File(FileUtils.CRASH_PATH);
		dir.mkdirs();
		File file = new File(dir, "crash_"
				+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".log");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// The report is written as UTF-8, so Chinese thread names and messages survive.
			out.write(report.getBytes("UTF-8"));
		} finally {
			IOUtils.close(out);
		}
		return file;
	}
}
