/*
 * Third link of the online chain that CommManager.goOnline starts. Once the PIN command answers,
 * it sends a TLV command with a null payload and lets GenerateAcCallback take the reply, passing
 * on the same listener, caller callback and transaction data.
 */
package com.landicorp.android.comm;

import com.landicorp.card.protocol.AidSelection;
import com.landicorp.card.protocol.TransactionData;
import com.landicorp.device.comm.BatteryStatusCallback;
import com.landicorp.device.comm.InsertResponseCallback;

class ArqcCallback implements BatteryStatusCallback {
	
	final OnlineCallback parent;
	private final PinListener listener;
	private final InsertResponseCallback callback;
	private final TransactionData request;

	ArqcCallback(OnlineCallback parent, PinListener listener, InsertResponseCallback callback, TransactionData request) {
		this.parent = parent;
		this.listener = listener;
		this.callback = callback;
		this.request = request;
	}

	@Override
	public void onError(int arg0, String arg1) {
		listener.onError(arg0,arg1);
	}

	@Override
	public void onBatteryStatus(AidSelection arg0) {
		parent.manager.session.sendTlvCommand(null, new GenerateAcCallback(this,listener,callback,request));
	}

	
	}
