// Stand-in for the Baidu location SDK's client options (com.baidu.location.LocationClientOption).
package com.baidu.location;

public class LocationClientOption {
	private int mScanSpan;
	private String mCoorType = "bd09ll";

	public void setScanSpan(int scanSpan) { mScanSpan = scanSpan; }
	public int getScanSpan() { return mScanSpan; }
	public void setCoorType(String coorType) { mCoorType = coorType; }
	public String getCoorType() { return mCoorType; }
	public void setOpenGps(boolean open) { }
}
