// Stand-in for the Newland reader SDK's SwipResult (com.newland.mtype.module.common.swiper, not in the tree): the tracks read from a card: encrypted track data, the account, expiry and
// service code.
package com.newland.mtype.module.common.swiper;

import standin.TestCard;

public class SwipResult {

	public static class Account {
		private final String acctNo;
		private final String acctHashId;

		public Account(String acctNo, String acctHashId) {
			this.acctNo = acctNo;
			this.acctHashId = acctHashId;
		}

		public String getAcctNo() {
			return acctNo;
		}

		public String getAcctHashId() {
			return acctHashId;
		}
	}

	private final SwipResultType rsltType;
	private byte[] secondTrackData;
	private byte[] thirdTrackData;
	private Account account;
	private String validDate;
	private String serviceCode;

	public SwipResult(SwipResultType rsltType) {
		this.rsltType = rsltType;
	}

	/** The test card's tracks, encrypted under the session key of random. */
	public SwipResult(byte[] random, boolean thirdTrack) {
		this.rsltType = SwipResultType.SUCCESS;
		this.secondTrackData = TestCard.encryptTrack(TestCard.track2(), random);
		if (thirdTrack && TestCard.track3().length() > 0) {
			this.thirdTrackData = TestCard.encryptTrack(TestCard.track3(), random);
		}
		this.account = new Account(TestCard.pan(), TestCard.sha1(TestCard.pan()));
		this.validDate = TestCard.expiry();
		this.serviceCode = TestCard.serviceCode();
	}

	public SwipResultType getRsltType() {
		return rsltType;
	}

	public byte[] getSecondTrackData() {
		return secondTrackData;
	}

	public byte[] getThirdTrackData() {
		return thirdTrackData;
	}

	public Account getAccount() {
		return account;
	}

	public String getValidDate() {
		return validDate;
	}

	public String getServiceCode() {
		return serviceCode;
	}
}
