/*
 * Receives the final frame of the online chain, or any error along it.
 */
package com.landicorp.android.comm;

import com.landicorp.android.transaction.model.ExtendedFrame;
import com.landicorp.device.comm.ErrorCallback;

public interface PinListener extends ErrorCallback {
	
	void onData(ExtendedFrame data);

}
