/*
 * Collects transaction values and turns the set ones into TLV items. Amounts, date and time are
 * strings converted to BCD by ByteUtils.toBcd, while the signature flag and CVM code go out as
 * single bytes. forceOnline, allowFallback and pinBypass are only stored and read back, and
 * toPacketList does not emit them.
 */
package com.landicorp.card.protocol;

import com.landicorp.card.util.ByteUtils;
import com.landicorp.card.util.TlvItem;

import java.util.ArrayList;
import java.util.List;

public class TransactionData {
	private String amount;
	private String otherAmount;
	private String transactionDate;
	private String transactionTime;
	private boolean forceOnline;
	/**
	 * Boxed Boolean so that null means unset and FF49 is left out. The setter takes a primitive,
	 * so once the field is set it cannot go back to null.
	 */
	private Boolean signatureRequired;
	/**
	 * Stays null until setCvmCode is called, which keeps tag 9C out of the list.
	 */
	private Byte cvmCode;
	private boolean allowFallback;
	private boolean pinBypass;



	public TransactionData() {}

	public void setCvmCode(byte cvmCode) {
		this.cvmCode = cvmCode;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setForceOnline(boolean forceOnline) {
		this.forceOnline = forceOnline;
	}
    
	public boolean isForceOnline(){
		 return this.forceOnline;
	}
	
	public void setOtherAmount(String otherAmount) {
		this.otherAmount = otherAmount;
	}

	public void setAllowFallback(boolean allowFallback) {
		this.allowFallback = allowFallback;
	}
    
	public boolean isAllowFallback(){
		return this.allowFallback;
	}
	
	public void setTransactionDate(String transactionDate) {
		this.transactionDate = transactionDate;
	}

	public void setPinBypass(boolean pinBypass) {
		this.pinBypass = pinBypass;
	}
	public boolean isPinBypass(){
		return this.pinBypass;
	}
	
	public Boolean getSignatureRequired(){
		return this.signatureRequired;
	}
	public void setTransactionTime(String transactionTime) {
		this.transactionTime = transactionTime;
	}

	public void setSignatureRequired(boolean signatureRequired) {
		this.signatureRequired = signatureRequired;
	}

	public Byte getCvmCode() {
		return cvmCode;
	}

	public String getAmount() {
		return amount;
	}

	public String getOtherAmount() {
		return otherAmount;
	}

	public String getTransactionDate() {
		return transactionDate;
	}

	public String getTransactionTime() {
		return transactionTime;
	}

	/**
	 * The order is FF49, 9C, 9F02, 9F03, 9A, 9F21. Amounts are left-padded with zeros to 12 digits;
	 * date and time are passed to ByteUtils.toBcd as given. In EMV, 9F02 and 9F03 are six-byte BCD fields, so they hold 12
	 * digits.
	 */
	public List<TlvItem> toPacketList() {
		List<TlvItem> packets = new ArrayList<TlvItem>();

		if (getSignatureRequired() != null) {
			packets.add(new TlvItem("FF49", new byte[] { getSignatureRequired() ? (byte)0x01 : (byte)0x00 }));
		}
		if (getCvmCode() != null) {
			packets.add(new TlvItem("9C", new byte[] { getCvmCode() }));
		}
		if (getAmount() != null) {
			// Example: "1000" pads to "000000001000", which packs two digits per byte into 00 00
			// 00 00 10 00. A value longer than 12 characters is not trimmed.
			String value = getAmount();
			while (value.length() < 12) value = "0" + value;
			packets.add(new TlvItem("9F02", ByteUtils.toBcd(value)));
		}
		if (getOtherAmount() != null) {
			String value = getOtherAmount();
			while (value.length() < 12) value = "0" + value;
			packets.add(new TlvItem("9F03", ByteUtils.toBcd(value)));
		}
		if (getTransactionDate() != null) {
			// In EMV, 9A is YYMMDD and 9F21 is HHMMSS, each three BCD bytes, so these strings must
			// already be six digits.
			packets.add(new TlvItem("9A", ByteUtils.toBcd(getTransactionDate())));
		}
		if (getTransactionTime() != null) {
			packets.add(new TlvItem("9F21", ByteUtils.toBcd(getTransactionTime())));
		}
		return packets;
	}

}
