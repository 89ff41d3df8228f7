// Stand-in for the map SDK's MKPlanNode: a route search's start or end (name and position).
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPlanNode {
	public String name;
	public GeoPoint pt;
}
