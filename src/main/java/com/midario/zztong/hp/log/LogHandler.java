package com.midario.zztong.hp.log;

import java.util.Date;

/**
 * Receives each line that Logger writes; level is 10 debug, 20 info, 30 warn, 40 error.
 */
public interface LogHandler {
	void log(int level, Date time, String tag, String message);
}
