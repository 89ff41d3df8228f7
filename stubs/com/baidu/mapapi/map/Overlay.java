// Stand-in for the map SDK's Overlay: a layer kept in MapView.getOverlays(); a tap on the map is
// offered to each layer, top first.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public abstract class Overlay {
	/** Returns true when the layer handled the tap at the given point. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
