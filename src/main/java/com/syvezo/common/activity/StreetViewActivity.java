/*
 * Reads a point and a title from the intent extras, shows the map zoomed in on the point with one
 * marker, and destroys the map view along with the activity.
 */
package com.syvezo.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.syvezo.common.R;

/**
 * The view around a place (extras "latitude", "longitude", "title"): the map centred close on it,
 * the place marked.
 */
public class StreetViewActivity extends Activity {
	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_street_view);
		Bundle data = getIntent().getExtras();
		// The extras must be present: getExtras is used without a null check.
		String title = data.getString("title");
		((TextView) findViewById(R.id.street_view_title)).setText(title);

		// Coordinates become millionths of degrees, truncated: 120.1234567 gives 120123456.
		GeoPoint point = new GeoPoint((int) (data.getDouble("latitude") * 1e6),
				(int) (data.getDouble("longitude") * 1e6));
		mMapView = (MapView) findViewById(R.id.street_view_map);
		mMapView.getController().setZoom(19);
		mMapView.getController().setCenter(point);
		ItemizedOverlay<OverlayItem> place = new ItemizedOverlay<OverlayItem>(
				getResources().getDrawable(R.drawable.bus_map), mMapView);
		place.addItem(new OverlayItem(point, title, null));
		mMapView.getOverlays().add(place);
	}

	@Override
	protected void onDestroy() {
		// The map view is destroyed before super.onDestroy, so its resources are freed along with
		// the activity.
		mMapView.destroy();
		super.onDestroy();
	}

	public void back(View v) {
		onBackPressed();
	}
}
