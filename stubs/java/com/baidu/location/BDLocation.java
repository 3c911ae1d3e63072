// Stand-in for the Baidu location SDK's fix (com.baidu.location.BDLocation): a holder for the
// values the app reads from a fix, filled by whatever delivers the fix.
package com.baidu.location;

public class BDLocation {
	/**
	 * These codes are 1 and 2 in this stub, unlike the Baidu location SDK, where a GPS fix is 61
	 * and a network fix 161, so tests against those literal codes never match.
	 */
	public static final int TypeGpsLocation = 1;
	public static final int TypeNetWorkLocation = 2;

	private String time;
	private int locType;
	private double latitude;
	private double longitude;
	private float radius;
	private float speed;
	private int satelliteNumber;
	private String addrStr;
	private String province;
	private String city;
	private String district;
	private String street;
	private String streetNumber;

	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	public int getLocType() { return locType; }
	public void setLocType(int locType) { this.locType = locType; }
	public double getLatitude() { return latitude; }
	public void setLatitude(double latitude) { this.latitude = latitude; }
	public double getLongitude() { return longitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }
	public float getRadius() { return radius; }
	public void setRadius(float radius) { this.radius = radius; }
	public float getSpeed() { return speed; }
	public void setSpeed(float speed) { this.speed = speed; }
	public int getSatelliteNumber() { return satelliteNumber; }
	public void setSatelliteNumber(int satelliteNumber) { this.satelliteNumber = satelliteNumber; }
	public String getAddrStr() { return addrStr; }
	public void setAddrStr(String addrStr) { this.addrStr = addrStr; }
	public String getProvince() { return province; }
	public void setProvince(String province) { this.province = province; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getDistrict() { return district; }
	public void setDistrict(String district) { this.district = district; }
	public String getStreet() { return street; }
	public void setStreet(String street) { this.street = street; }
	public String getStreetNumber() { return streetNumber; }
	public void setStreetNumber(String streetNumber) { this.streetNumber = streetNumber; }
}
