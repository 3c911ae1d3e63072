// Stand-in for the Newland reader SDK's EmvTransInfo (com.newland.mtype.module.common.emv, not in the tree): the data of an EMV transaction with the test card, from
// standin.TestCard.emvData (cryptogram computed with the test data key).
package com.newland.mtype.module.common.emv;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.Map;

import standin.TestCard;

public class EmvTransInfo {
	private final Map<String, String> tags;

	public EmvTransInfo(BigDecimal amount, int transType) {
		long cents = amount == null ? 0 : amount.longValue();
		tags = TestCard.emvData(String.format(Locale.US, "%012d", cents), String.format(Locale.US, "%02X", transType));
	}

	private byte[] tag(String t) {
		String v = tags.get(t);
		return v == null ? null : TestCard.hex(v);
	}

	public byte[] getApplicationInterchangeProfile() {
		return tag("82");
	}

	public byte[] getAppTransactionCounter() {
		return tag("9F36");
	}

	public byte[] getAppCryptogram() {
		return tag("9F26");
	}

	public byte getCryptogramInformationData() {
		return tag("9F27")[0];
	}

	public byte[] getTerminal_capabilities() {
		return tag("9F33");
	}

	public byte[] getTerminalVerificationResults() {
		return tag("95");
	}

	public byte[] getUnpredictableNumber() {
		return tag("9F37");
	}

	public String getAmountAuthorisedNumeric() {
		return String.valueOf(Long.parseLong(tags.get("9F02")));
	}

	public String getAmountOtherNumeric() {
		return String.valueOf(Long.parseLong(tags.get("9F03")));
	}

	public String getTerminalCountryCode() {
		return tags.get("9F1A");
	}

	public String getTransactionCurrencyCode() {
		return tags.get("5F2A");
	}

	public String getTransactionDate() {
		return tags.get("9A");
	}

	public Integer getTransactionType() {
		return Integer.valueOf(tags.get("9C"), 16);
	}

	public byte[] getIssuerApplicationData() {
		return tag("9F10");
	}

	public String getCardSequenceNumber() {
		return tags.get("5F34");
	}

	public String getCardNo() {
		return TestCard.pan();
	}

	/** No PIN is taken during the EMV flow. */
	public byte[] getOnLinePin() {
		return null;
	}

	/** YYMMDD */
	public String getCardExpirationDate() {
		return TestCard.expiry() + "31";
	}

	public byte[] getTrack_2_eqv_data() {
		return TestCard.packTrack(TestCard.track2());
	}
}
