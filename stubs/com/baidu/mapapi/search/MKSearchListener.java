// Stand-in for the map SDK's MKSearchListener: receives a transit search's result
// (null result and a non-zero error when nothing was found).
package com.baidu.mapapi.search;

public interface MKSearchListener {
	void onGetTransitRouteResult(MKTransitRouteResult result, int iError);
}
