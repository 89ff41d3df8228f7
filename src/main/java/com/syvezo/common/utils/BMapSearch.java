/*
 * Wraps one MKSearch that is initialised once with a listener forwarding each transit result to
 * whichever OnGetTransitRouteListener is set at that moment. Callers set the listener, and the
 * policy if they want one, then call transitSearch. The result arrives later through the
 * forwarder, so a listener swapped in while a search is running receives that earlier search's
 * result.
 */
package com.syvezo.common.utils;

import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKTransitRouteResult;

/**
 * The app's one map search: transit plans between two points, reported to the listener set last.
 */
public class BMapSearch {
	public interface OnGetTransitRouteListener {
		void onGetTransitRouteResult(MKTransitRouteResult result, int iError);
	}

	private static BMapSearch mInstance;
	private final MKSearch mSearch = new MKSearch();
	/**
	 * Replaced, not added to: only the listener set last hears results, and null discards them.
	 */
	private OnGetTransitRouteListener mTransitListener;

	private BMapSearch() {
		mSearch.init(new MKSearchListener() {
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult result, int iError) {
				if (mTransitListener != null) {
					mTransitListener.onGetTransitRouteResult(result, iError);
				}
			}
		});
	}

	public static BMapSearch getInstance() {
		if (mInstance == null) {
			mInstance = new BMapSearch();
		}
		return mInstance;
	}

	public void setOnGetTransitRouteListener(OnGetTransitRouteListener listener) {
		mTransitListener = listener;
	}

	public void setTransitPolicy(int policy) {
		mSearch.setTransitPolicy(policy);
	}

	public void transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		mSearch.transitSearch(city, start, end);
	}
}
