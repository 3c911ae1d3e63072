/*
 * Handles any uncaught exception by logging it with the thread name and stack, reporting it,
 * releasing the application, and then ending the process.
 */
package com.midario.pos.hp;

import com.crash.report.CrashReporter;
import com.midario.zztong.hp.log.Logger;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Logger.errorWithStack("CustomerExceptionHandler",  thread.getName(), ex);
		CrashReporter.report(ZZTApplication.getInstance(), ex);
		ZZTApplication.getInstance().release();
		// Exiting here ends the process, so no other uncaught-exception handling runs after this
		// one.
		System.exit(0);
	}

}
