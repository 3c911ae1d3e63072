// Stand-in for the crash-report SDK (com.crash.report.CrashReporter), which no registry serves:
// writes the report to the app's private files ("crash.txt") and the system log instead of uploading it.
package com.crash.report;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;

public class CrashReporter {
	public static void report(Context context, Throwable ex) {
		Log.e("CrashReporter", "uncaught exception", ex);
		try {
			PrintStream out = new PrintStream(new FileOutputStream(
					new java.io.File(context.getFilesDir(), "crash.txt"), true));
			out.println(new Date());
			ex.printStackTrace(out);
			out.close();
		} catch (Exception e) {
			Log.e("CrashReporter", "cannot write report", e);
		}
	}
}
