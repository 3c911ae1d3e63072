package com.midario.zztong.hp.log;

import android.util.Log;

import java.util.Date;

class DefaultLogHandler implements Log2 {

	@Override
	public void log(int level, Date time, String tag, String message) {
		if (level >= 40) {
			Log.e(tag, message);
		} else if (level >= 30) {
			Log.w(tag, message);
		} else if (level >= 20) {
			Log.i(tag, message);
		} else {
			Log.d(tag, message);
		}
	}
}
