/*
 * Carries a credential state, an auth type and string data, and turns the state into a TLV item
 * for sending.
 */
package com.landicorp.card.protocol;

import com.landicorp.card.util.TlvItem;

import java.util.ArrayList;
import java.util.List;

public class CredentialAuth {
	/**
	 * Stays null until it is set, and while it is null tag FF6F is left out of the packet list.
	 */
	private CredentialState credentialState;
	private AuthType authType;
	private String data;
	



	public CredentialState getCredentialState() {
		return credentialState;
	}

	public void setCredentialState(CredentialState credentialState) {
		this.credentialState = credentialState;
	}


	public void setAuthType(AuthType authType){
		this.authType = authType;
	}
	
	public AuthType getAuthType() {
		return authType;
	}

	public String getData() {
		return data;
	}

	/**
	 * Only the state is emitted, as tag FF6F with its one-byte code. With a null state the list is
	 * empty, whatever the auth type.
	 */
	public List<TlvItem> toPacketList(){
		List<TlvItem> packets = new ArrayList<TlvItem>();
		if(getCredentialState() != null){
			packets.add(new TlvItem("FF6F", new byte[]{getCredentialState().getCode()}));
		}
		if(getAuthType() == AuthType.OFFLINE_PIN_AUTH){
			String value = getData();
		}
		return packets;
	}
	
	
}
