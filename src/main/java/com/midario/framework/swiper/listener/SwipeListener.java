/*
 * Lets callers post tasks, start a serial-number search reporting an int, and stop.
 */
package com.midario.framework.swiper.listener;

import java.util.ArrayList;

public interface SwipeListener {
	void post(Runnable runnable);
	
	void startSearch(ArrayList<String> serialNos, IntCallback putSerialNoRelatedToTradeName);
	
	void stop();
}
