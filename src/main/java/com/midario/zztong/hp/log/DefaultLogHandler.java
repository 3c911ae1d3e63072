package com.midario.zztong.hp.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Writes each line to the system log and, when a file is given, appends it to that plain-text log file. */
public class DefaultLogHandler implements LogHandler {
	private final File file;

	DefaultLogHandler() {
		this(null);
	}

	public DefaultLogHandler(File file) {
		this.file = file;
	}

	@Override
	public synchronized void log(int level, Date time, String tag, String message) {
		if (level >= 40) {
			Log.e(tag, message);
		} else if (level >= 30) {
			Log.w(tag, message);
		} else if (level >= 20) {
			Log.i(tag, message);
		} else {
			Log.d(tag, message);
		}
		if (file != null) {
			try (FileWriter out = new FileWriter(file, true)) {
				out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time) + " " + level + " " + tag + ": " + message + "\n");
			} catch (IOException e) {
				Log.e("DefaultLogHandler", "cannot write " + file, e);
			}
		}
	}
}
