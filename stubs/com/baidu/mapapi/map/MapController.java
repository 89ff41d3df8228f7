// Stand-in for the map SDK's MapController: moves and zooms its MapView (no animation).
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mMapView.setCenter(point);
	}

	public void animateTo(GeoPoint point) {
		mMapView.setCenter(point);
	}

	public void setZoom(float zoom) {
		mMapView.setZoom(zoom);
	}

	public void enableClick(boolean enable) {
		mMapView.setClickable(enable);
	}
}
