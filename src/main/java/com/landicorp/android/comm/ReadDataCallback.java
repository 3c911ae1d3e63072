/*
 * Second step of the issuer-response chain. It parses the stored frame's body as TLV, copies tags
 * 91, 71 and 72 into the IssuerResponse and sends it; TransactionResultCallback delivers the
 * reply.
 */
package com.landicorp.android.comm;

import com.landicorp.card.protocol.IssuerResponse;
import com.landicorp.android.transaction.model.Frame;
import com.landicorp.device.util.TlvEntry;
import com.landicorp.device.util.TlvParser;
import com.landicorp.device.comm.PinRequestCallback;

import java.util.Hashtable;

class ReadDataCallback implements PinRequestCallback {


	final CommManager manager;
	private final Frame request;
	private final IssuerResponse response;
	private final TransactionListener listener;

	ReadDataCallback(CommManager manager, Frame request, IssuerResponse response, TransactionListener listener) {
		this.manager = manager;
		this.request = request;
		this.response = response;
		this.listener = listener;
	}

	/**
	 * Errors at this step are passed to the TransactionListener.
	 */
	@Override
	public void onError(int arg0, String arg1) {
		listener.onError(arg0, arg1);
	}

	@Override
	public void onPinRequest() {
        Hashtable<String, TlvEntry> result = TlvParser.parse(request.getBody());
        
        TlvEntry temp91 = result.get("91");

		// When tag 91 is present, its whole value becomes the issuer authentication data; when it
		// is absent, the frame header is used as the response code.
		if(temp91!=null){
			byte[] temp = temp91.getValue();
			 response.setIssuerAuthData(temp);
			// the last two bytes of tag 91 hold the response code
			byte[] responseCode = new byte[2];
			// Tag 91 must hold at least two bytes: for a ten-byte value, bytes 8 and 9 are copied.
			System.arraycopy(temp, temp.length-2, responseCode, 0, 2);
			response.setAuthorizationResponseCode(responseCode);
		}else{
			 response.setAuthorizationResponseCode(request.getHeader());
		}

		// Scripts 71 and 72 are each set only when present; a missing tag leaves that field
		// untouched.
		TlvEntry temp71 = result.get("71");
		if(temp71!=null){
			response.setIssuerScript1(temp71.getValue());
		}
		TlvEntry temp72 = result.get("72");
		if(temp72!=null){
			response.setIssuerScript2(temp72.getValue());
		}
		
		manager.session.sendTradeCommand(response, new TransactionResultCallback(this, listener));
	}

}
