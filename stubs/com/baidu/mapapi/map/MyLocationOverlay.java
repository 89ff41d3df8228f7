// Stand-in for the map SDK's MyLocationOverlay: the layer that marks the device's position
// (draws nothing).
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {
	public MyLocationOverlay(MapView mapView) {
	}

	/**
	 * Ignores its data here, unlike the SDK, where it sets the marked position.
	 */
	public void setData(LocationData data) {
	}

	public void enableCompass() {
	}
}
