/*
 * Static helpers for sending the log file by mail: locating it, copying it, picking an
 * external-storage path for the copy and building a send intent that attaches it. The helpers
 * share no state and pass paths as strings, so findLogFile's result, a copyFile target at
 * getTempFilePath's path, and buildMailIntent's attachment path chain together.
 */
package com.midario.pos.hp;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers that export the plain-text log file by mail.
 */
public class LogMailer {

	public static class FileUtils {
		/**
		 * File joins dir and name with one separator; for example, "/sdcard" and "log.txt" give
		 * "/sdcard/log.txt".
		 */
		public static String buildPath(String dir, String name) {
			return new File(dir, name).getPath();
		}

		public static void copyFile(File src, File dest) throws IOException {
			InputStream in = new FileInputStream(src);
			// The nested try blocks close the output and then the input even when a read or write
			// throws, and the exception still reaches the caller.
			try {
				OutputStream out = new FileOutputStream(dest);
				try {
					byte[] buf = new byte[4096];
					int len;
					// read returns -1 at end of file; a 10000-byte file is copied in chunks of
					// 4096, 4096 and 1808 bytes.
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		}
	}

	public static class LogFileFinder {
		private final String path;

		private LogFileFinder(String path) {
			this.path = path;
		}

		public static LogFileFinder forPath(String path) {
			return new LogFileFinder(path);
		}

		/** The log file's path, or null when no log has been written. */
		public String findLogFile() {
			// A directory or a missing path also gives null.
			return new File(path).isFile() ? path : null;
		}
	}

	public static class TempFileFactory {
		private static TempFileFactory instance;

		/**
		 * synchronized so that two threads calling at the same moment get the same single
		 * instance.
		 */
		public static synchronized TempFileFactory getInstance() {
			if (instance == null) {
				instance = new TempFileFactory();
			}
			return instance;
		}

		/** A path on external storage, so that the mail app can read the attachment. */
		public String getTempFilePath(String name) {
			return new File(Environment.getExternalStorageDirectory(), name).getPath();
		}
	}

	public static class MailIntentBuilder {
		public static Intent buildMailIntent(String to, String subject, String attachmentPath) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			// The message/rfc822 type steers the chooser toward mail apps.
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(attachmentPath)));
			return intent;
		}
	}
}
