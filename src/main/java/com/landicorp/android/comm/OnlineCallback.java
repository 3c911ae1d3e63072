/*
 * Second link of the online chain. When the reader calls onPinRequest after the online tag read,
 * it sends the PIN command with the transaction data and lets ArqcCallback take the reply. Errors
 * go to the PinListener.
 */
package com.landicorp.android.comm;

import com.landicorp.card.protocol.TransactionData;
import com.landicorp.device.comm.InsertResponseCallback;
import com.landicorp.device.comm.PinRequestCallback;

class OnlineCallback implements PinRequestCallback {
	
	final CommManager manager;
	private final PinListener listener;
	private final TransactionData request;
	private final InsertResponseCallback callback;
	
	OnlineCallback(CommManager manager, PinListener listener, TransactionData request, InsertResponseCallback callback) {
		this.manager = manager;
		this.listener = listener;
		this.request = request;
		this.callback = callback;
	}

	@Override
	public void onError(int arg0, String arg1) {
		listener.onError(arg0,arg1);
		
	}

	@Override
	public void onPinRequest() {
		manager.session.sendPinCommand(request, new ArqcCallback(this,listener,callback,request));
	}

	
	}
