// Stand-in for the map SDK's PopupOverlay: shows one bubble view as a child of the MapView at a
// geo point; a click on the bubble reports index 0 to the PopupClickListener.
package com.baidu.mapapi.map;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay {
	private final MapView mMapView;
	private final PopupClickListener mListener;
	private View mView;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		mMapView = mapView;
		mListener = listener;
	}

	public void showPopup(View view, GeoPoint point, int yOffset) {
		hidePop();
		mView = view;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClickedPopup(0);
				}
			}
		});
		mMapView.addView(view, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, point, yOffset));
	}

	public void hidePop() {
		if (mView != null) {
			mMapView.removeView(mView);
			mView = null;
		}
	}
}
