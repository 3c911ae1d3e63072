/*
 * Fourth link of the online chain. It hands the card's track data to the caller first, then builds
 * a timed packet from the transaction amount and track 1 and sends it, with PinAuthCallback taking
 * the reply. Errors go to the PinListener.
 */
package com.landicorp.android.comm;

import com.landicorp.card.protocol.DeviceParams;
import com.landicorp.card.protocol.TrackData;
import com.landicorp.card.protocol.TransactionData;
import com.landicorp.android.transaction.codec.PacketFactory;
import com.landicorp.device.util.BcdUtil;
import com.landicorp.device.comm.InsertResponseCallback;

class GenerateAcCallback implements InsertResponseCallback {
	
	final ArqcCallback parent;
	private final PinListener listener;
	private final InsertResponseCallback callback;
	private final TransactionData request;

	GenerateAcCallback(ArqcCallback parent, PinListener listener, InsertResponseCallback callback, TransactionData request) {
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
	public void onInsertResponse(TrackData trackdata) {
		// The caller sees the track data before the follow-up command is built, so an exception
		// thrown by the caller stops the chain here.
		callback.onInsertResponse(trackdata);
		DeviceParams cmd = new DeviceParams();
		cmd= PacketFactory.buildPacket((byte) 0,(byte)0,(byte) 60,BcdUtil.toBcd(request.getAmount()),trackdata.getTrack1());
		parent.parent.manager.session.sendTimedCommand(cmd,new PinAuthCallback(this,listener));
	}

	}
