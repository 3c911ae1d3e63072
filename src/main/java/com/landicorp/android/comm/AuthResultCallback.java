/*
 * Final link of the online chain: joins the bytes PinAuthCallback received with the data of the
 * online result into one ExtendedFrame and delivers it to the PinListener.
 */
package com.landicorp.android.comm;

import com.landicorp.card.protocol.OnlineResult;
import com.landicorp.android.transaction.model.ExtendedFrame;
import com.landicorp.device.comm.SwipeResponseCallback;

class AuthResultCallback implements SwipeResponseCallback {
	
	final PinAuthCallback parent;
	private final PinListener listener;
	private final byte[] pin;

	AuthResultCallback(PinAuthCallback parent, PinListener listener, byte[] pin) {
		this.parent = parent;
		this.listener = listener;
		this.pin = pin;
	}

	
	@Override
	public void onError(int arg0, String arg1) {
		listener.onError(arg0,arg1);
	}

	@Override
	public void onSwipeResponse(OnlineResult result) {
		// The header carries the online result's data and the body carries the bytes captured in
		// the earlier step.
		ExtendedFrame frame = new ExtendedFrame();
		frame.setBody(pin);
		frame.setHeader(result.getData());
		listener.onData(frame);
	}
	

	}
