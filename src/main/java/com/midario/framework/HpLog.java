/*
 * Static wrappers over android.util.Log that log under the tag "hp" with the caller's tag
 * prefixed. They return 0 without logging when the config's logEnabled flag was false at class
 * load.
 */
package com.midario.framework;

import android.util.Log;

import com.midario.zztong.hp.config.ZZTConfig;

public final class HpLog {
	private final static boolean enabled = ZZTConfig.serverConfig.logEnabled;
	
	public static int logInfo(String tag, String info) {
		int ret = 0;
		if (enabled) {
			ret = Log.i("hp", tag + ":" + info);
		}
		return ret;
	}
	
	public static int logError(String tag, String error) {
		int ret = 0;
		if (enabled) {
			ret = Log.e("hp", tag + ":" + error);
		}
		return ret;
	}
}
