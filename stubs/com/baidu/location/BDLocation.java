// Stand-in for the Baidu location SDK's fix (com.baidu.location.BDLocation): a position as the
// location client reports it. Called members only.
package com.baidu.location;

public class BDLocation {
	private double mLatitude;
	private double mLongitude;
	private float mRadius;
	private float mDirection;

	public double getLatitude() { return mLatitude; }
	public void setLatitude(double latitude) { mLatitude = latitude; }
	public double getLongitude() { return mLongitude; }
	public void setLongitude(double longitude) { mLongitude = longitude; }
	public float getRadius() { return mRadius; }
	public void setRadius(float radius) { mRadius = radius; }
	/**
	 * Always 0 here, because nothing sets the direction; the SDK's fix can carry a measured
	 * heading.
	 */
	public float getDerect() { return mDirection; }
}
