/*
 * Draws the line selected in BusManager on a Baidu map. One overlay holds a marker per station; a
 * second, refilled on every tracking update, holds the buses. The activity registers as a tracking
 * listener through BusManager in onCreate and unregisters in onDestroy. It also forwards resume,
 * pause and destroy to the MapView.
 */
package com.syvezo.bus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.syvezo.bus.R;
import com.syvezo.bus.model.BusInfo;
import com.syvezo.bus.model.BusLine;
import com.syvezo.bus.model.BusStation;
import com.syvezo.bus.utils.BusManager;
import com.syvezo.bus.utils.BusTracker;

import java.util.List;

/**
 * The selected line's stations on the map, centred on the get-on station, and the tracked buses
 * placed between the stations they run between.
 */
public class BusTrackMapActivity extends Activity implements BusTracker.BusTrackInfoListener {
	private BusManager mBusMan;
	private BusLine mBusLine;
	private MapView mMapView;
	private ItemizedOverlay<OverlayItem> mBusOverlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_track_map);
		mBusMan = BusManager.getInstance();
		mBusLine = mBusMan.getSelectedLine();
		((TextView) findViewById(R.id.bus_track_map_title)).setText(mBusLine.getLineName());

		mMapView = (MapView) findViewById(R.id.bus_track_map);
		mMapView.getController().setZoom(15);
		ItemizedOverlay<OverlayItem> stationOverlay = new ItemizedOverlay<OverlayItem>(
				getResources().getDrawable(R.drawable.bus_map), mMapView);
		List<BusStation> stations = mBusLine.getStations();
		for (BusStation station : stations) {
			stationOverlay.addItem(new OverlayItem(point(station.getLat(), station.getLng()),
					station.getStationName(), mBusLine.getLineName()));
		}
		mMapView.getOverlays().add(stationOverlay);
		// Buses get their own overlay, so an update can clear them without touching the station
		// markers.
		mBusOverlay = new ItemizedOverlay<OverlayItem>(getResources().getDrawable(R.drawable.bus_map), mMapView);
		mMapView.getOverlays().add(mBusOverlay);

		List<Integer> soiList = mBusMan.getSoiList();
		// For example, a soiList of [4] centres on the fifth station. An empty list falls back to
		// index 0, and the bound check skips centring for a line with no stations.
		int center = soiList.size() > 0 ? soiList.get(0) : 0;
		if (center < stations.size()) {
			mMapView.getController().setCenter(stationOverlay.getItem(center).getPoint());
		}
		mBusMan.addBusTrackInfoListener(this);
	}

	private static GeoPoint point(double lat, double lng) {
		// GeoPoint takes integer coordinates scaled by a million; the cast truncates toward zero.
		return new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6));
	}

	@Override
	public void onBusTrackInfoUpdated(List<BusInfo> trackInfo) {
		List<BusStation> stations = mBusLine.getStations();
		// Markers from the previous update are dropped first, so each call shows exactly the buses
		// in trackInfo.
		mBusOverlay.removeAll();
		for (BusInfo info : trackInfo) {
			BusStation from = stations.get(info.getStationIndex());
			// The next station is capped at the last index, so a bus at the final station is drawn
			// on it whatever its progress.
			BusStation to = stations.get(Math.min(info.getStationIndex() + 1, stations.size() - 1));
			// Linear interpolation: progress 0.25 between latitudes 36.60 and 36.64 gives 36.61.
			double lat = from.getLat() + (to.getLat() - from.getLat()) * info.getProgress();
			double lng = from.getLng() + (to.getLng() - from.getLng()) * info.getProgress();
			mBusOverlay.addItem(new OverlayItem(point(lat, lng), mBusLine.getLineName(), to.getStationName()));
		}
		// Redraws the map so the changed bus overlay appears.
		mMapView.refresh();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregistered before the map is destroyed, so no later update reaches a destroyed
		// MapView.
		mBusMan.removeBusTrackInfoListener(this);
		mMapView.destroy();
		super.onDestroy();
	}

	public void back(View v) {
		onBackPressed();
	}
}
