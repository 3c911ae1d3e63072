/*
 * Last step of the issuer-response chain: wraps the card result's data in a ResponseData and gives
 * it to the TransactionListener.
 */
package com.landicorp.android.comm;

import com.landicorp.card.protocol.CardResult;
import com.landicorp.android.transaction.model.ResponseData;
import com.landicorp.device.comm.PinResponseCallback;

class TransactionResultCallback implements PinResponseCallback {
	
	final ReadDataCallback parent;
	private final TransactionListener listener;

	TransactionResultCallback(ReadDataCallback parent, TransactionListener listener) {
		this.parent = parent;
		this.listener = listener;
	}

	@Override
	public void onError(int arg0, String arg1) {
		// A null listener is tolerated in both methods; errors and results are then silently
		// dropped.
		if(listener!=null){
			listener.onError(arg0,arg1);			
		}

	}

	@Override
	public void onPinResponse(CardResult cardResult) {
		ResponseData responseData = new ResponseData();
		responseData.setPayload(cardResult.getData());
		if(listener!=null){
			listener.onResult(responseData);			
		}
	}

}
