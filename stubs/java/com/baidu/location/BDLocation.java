// Stand-in for the location SDK's fix, which can't be had here: see README, stubs.
package com.baidu.location;

public class BDLocation {
	private final double latitude, longitude;
	private final String district;

	public BDLocation(double latitude, double longitude, String district) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.district = district;
	}

	public double getLatitude() { return latitude; }

	public double getLongitude() { return longitude; }

	public String getDistrict() { return district; }
}
