// Stand-in for the Baidu location SDK's fix (com.baidu.location.BDLocation): a position as the
// location client reports it. Called members only.
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;

	private double mLatitude;
	private double mLongitude;
	private float mRadius;
	private float mDirection;
	private int mLocType = TypeGpsLocation;

	public double getLatitude() { return mLatitude; }
	public void setLatitude(double latitude) { mLatitude = latitude; }
	public double getLongitude() { return mLongitude; }
	public void setLongitude(double longitude) { mLongitude = longitude; }
	public float getRadius() { return mRadius; }
	public void setRadius(float radius) { mRadius = radius; }
	public float getDerect() { return mDirection; }
	public void setDerect(float direction) { mDirection = direction; }
	public int getLocType() { return mLocType; }
}
