package com.landicorp.card.protocol;

/**
 * Holds the track strings, expiry date and auth type as given. Any field not set stays null.
 */
public class TrackData{

	private AuthType authType;
	private String track1;
	private String track2;
	private String track3;
	private String expiryDate;

	public String getTrack1() {
		return track1;
	}
	public void setAuthType(AuthType authType){
		this.authType = authType;
	}
	public void setTrack1(String track1) {
		this.track1 = track1;
	}
	public String getTrack2() {
		return track2;
	}
	public void setTrack2(String track2) {
		this.track2 = track2;
	}
	public String getTrack3() {
		return track3;
	}
	public void setTrack3(String track3) {
		this.track3 = track3;
	}
	public String getExpiryDate() {
		return expiryDate;
	}
	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

}
