// Stand-in for the map SDK's MKPoiInfo: a named stop of a transit plan.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo {
	public String name;
	public GeoPoint pt;

	MKPoiInfo(String name, GeoPoint pt) {
		this.name = name;
		this.pt = pt;
	}
}
