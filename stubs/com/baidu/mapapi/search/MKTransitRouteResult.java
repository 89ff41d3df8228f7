// Stand-in for the map SDK's MKTransitRouteResult: the plans of one transit search.
package com.baidu.mapapi.search;

import java.util.List;

public class MKTransitRouteResult {
	private final List<MKTransitRoutePlan> mPlans;

	MKTransitRouteResult(List<MKTransitRoutePlan> plans) {
		mPlans = plans;
	}

	public int getNumPlan() {
		return mPlans.size();
	}

	public MKTransitRoutePlan getPlan(int index) {
		return mPlans.get(index);
	}
}
