/*
 * Holds issuer reply fields as byte arrays and emits the set ones as TLV items under EMV tags,
 * always in the order 89, 8A, 91, 71, 72. Null fields are skipped, so an object with nothing set
 * gives an empty list.
 */
package com.landicorp.card.protocol;

import com.landicorp.card.util.TlvItem;

import java.util.ArrayList;
import java.util.List;

public class IssuerResponse {
	private byte[] authorizationCode;
	private byte[] authorizationResponseCode;
	private byte[] issuerAuthData;
	private byte[] issuerScript1;
	private byte[] issuerScript2;

	public IssuerResponse() {

	}

	public void setAuthorizationResponseCode(byte[] authorizationResponseCode) {
		this.authorizationResponseCode = authorizationResponseCode;
	}

	public byte[] getAuthorizationCode() {
		return authorizationCode;
	}

	public byte[] getAuthorizationResponseCode() {
		return authorizationResponseCode;
	}

	public void setIssuerAuthData(byte[] issuerAuthData) {
		this.issuerAuthData = issuerAuthData;
	}

	public byte[] getIssuerAuthData() {
		return issuerAuthData;
	}

	public void setIssuerScript1(byte[] issuerScript1) {
		this.issuerScript1 = issuerScript1;
	}

	public byte[] getIssuerScript1() {
		return issuerScript1;
	}

	public void setIssuerScript2(byte[] issuerScript2) {
		this.issuerScript2 = issuerScript2;
	}

	public byte[] getIssuerScript2() {
		return issuerScript2;
	}

	/**
	 * In EMV these tags are the authorization code (89), the authorization response code (8A), the
	 * issuer authentication data (91) and issuer script templates 1 and 2 (71, 72). Values go in
	 * unchanged, so callers pass bytes that are already encoded. For example, 8A carries two ASCII
	 * characters, so "00" is 0x30 0x30.
	 */
	public List<TlvItem> toPacketList() {
		List<TlvItem> packets = new ArrayList<TlvItem>();
		if (getAuthorizationCode() != null) {
			packets.add(new TlvItem("89", getAuthorizationCode()));
		}
		if (getAuthorizationResponseCode() != null) {
			packets.add(new TlvItem("8A", getAuthorizationResponseCode()));
		}
		if (getIssuerAuthData() != null) {
			packets.add(new TlvItem("91", getIssuerAuthData()));
		}
		if (getIssuerScript1() != null) {
			packets.add(new TlvItem("71", getIssuerScript1()));
		}
		if (getIssuerScript2() != null) {
			packets.add(new TlvItem("72", getIssuerScript2()));
		}
		return packets;
	}

}
