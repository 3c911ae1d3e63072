/*
 * Fifth link of the online chain. It takes the bytes of the timed command's reply and sends a
 * completed online-PIN credential request, then passes those bytes to AuthResultCallback to be
 * joined with its result. It reaches the session through three parent links.
 */
package com.landicorp.android.comm;

import com.landicorp.card.protocol.AuthType;
import com.landicorp.card.protocol.CredentialAuth;
import com.landicorp.card.protocol.CredentialState;
import com.landicorp.device.comm.ApduCallback;

class PinAuthCallback implements ApduCallback {
	
	final GenerateAcCallback parent;
	private final PinListener listener;

	PinAuthCallback(GenerateAcCallback parent, PinListener listener) {
		this.parent = parent;
		this.listener = listener;
	}

	@Override
	public void onError(int arg0, String arg1) {
		listener.onError(arg0, arg1);
	}

	@Override
	public void onApdu(byte[] pin) {
		final CredentialAuth request = new CredentialAuth();
		request.setCredentialState(CredentialState.COMPLETE);
		request.setAuthType(AuthType.ONLINE_PIN_AUTH);
		parent.parent.parent.manager.session.sendPrintCommand(request,new AuthResultCallback(this,listener,pin));
	}

	}
