// Stand-in for the map SDK's GeoPoint: a position in integer microdegrees (degrees * 1e6).
package com.baidu.platform.comapi.basestruct;

public class GeoPoint {
	private int mLatitudeE6;
	private int mLongitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLatitudeE6 = latitudeE6;
		mLongitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return mLatitudeE6;
	}

	public int getLongitudeE6() {
		return mLongitudeE6;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GeoPoint && ((GeoPoint) o).mLatitudeE6 == mLatitudeE6
				&& ((GeoPoint) o).mLongitudeE6 == mLongitudeE6;
	}

	@Override
	public int hashCode() {
		return mLatitudeE6 * 31 + mLongitudeE6;
	}

	@Override
	public String toString() {
		return "GeoPoint(" + mLatitudeE6 + "," + mLongitudeE6 + ")";
	}
}
