// Stand-in for the map SDK's MyLocationOverlay: the layer that marks the device's position.
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {
	private LocationData mData;
	private boolean mCompass;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		mData = data;
	}

	public void enableCompass() {
		mCompass = true;
	}
}
