/*
 * Shows a map centred on the user's location, with a toggle that overlays bus stations within a
 * chosen radius and a popup that opens a tapped station's details. A location listener keeps the
 * shared mLocData current, and both the "locate me" button and the nearby-station query read it.
 * The bus overlay is an inner class that queries the bus manager asynchronously and merges
 * stations that share a name. It rebuilds its markers from the merged list and re-adds itself to
 * the map only while the bus toggle's tag is still true. The map view's pause, resume, save and
 * destroy are forwarded from the fragment lifecycle, and the location listener is unregistered in
 * onDestroy.
 */
package com.syvezo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapTouchListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.infteh.comboseekbar.ComboSeekBar;
import com.syvezo.bus.activity.BusStationDetailActivity;
import com.syvezo.bus.model.BusLine;
import com.syvezo.bus.model.BusStation;
import com.syvezo.bus.utils.BusManager;
import com.syvezo.common.utils.AsyncCallbackHandler;
import com.syvezo.common.utils.LocationManager;
import com.syvezo.common.utils.Utils;

import insigma.waybook.jinan.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NearbyFragment extends Fragment implements View.OnClickListener,MKMapTouchListener {
	/**
	 * True until the first location fix arrives; only that first fix animates the camera, so later
	 * fixes update the marker without pulling the map away from where the user panned.
	 */
	private boolean mIsFirstLoc = true;
	
	private MapView mMapView = null;
	private MapController mMapController = null;
	private MyLocationOverlay mLocationOverlay = null;
	/**
	 * Single LocationData instance shared by the location overlay, the locate button and the
	 * nearby query; it is mutated in place and handed back to the overlay on each fix.
	 */
	private LocationData mLocData = null;
	private LocationManager mLocMan;
	private MyLocationListener mMyLocationListener = new MyLocationListener();

	private TextView tvLoc;
	private TextView tvMore;
	private LinearLayout lyt_more;
	private LinearLayout mainMView_lytBus;
	/**
	 * Current search radius in metres, taken from the resource option array; starts at the first
	 * option and changes when the seekbar selection changes.
	 */
	private int mSearchRadius;

	// 泡泡处理
	private PopupOverlay mPopup = null;
	private View mPopView = null;
	private TextView mPopTitle, mPopText;

	private BusStationMapOverlay busMapOverlay;
	
	private BusManager mBusMan = BusManager.getInstance();
	
	public NearbyFragment() {
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.nearby_fragment, container, false);
		

		mMapView = (MapView) view.findViewById(R.id.nearby_map_mapview);
		mMapView.setTraffic(true);
		mMapController = mMapView.getController();
		mMapController.enableClick(true);
		mMapController.setZoom(17);
		mMapView.regMapTouchListner(this);
		
		mLocMan = LocationManager.getInstance();
		mLocMan.registerLocationListener(mMyLocationListener);
		mLocData = new LocationData();
		
		if(mLocMan.getLastKnownLocation() != null) {
			BDLocation location = mLocMan.getLastKnownLocation();
			mLocData.latitude = location.getLatitude();
			mLocData.longitude = location.getLongitude();
			mLocData.accuracy = location.getRadius();
			mLocData.direction = location.getDerect();
			// GeoPoint takes integer microdegrees, so 36.651 degrees becomes 36651000; the cast
			// truncates rather than rounds.
			mMapController.setCenter(new GeoPoint((int) (mLocData.latitude * 1e6), 
					(int) (mLocData.longitude * 1e6)));
		}
		// 定位图层初始化
		mLocationOverlay = new MyLocationOverlay(mMapView);
		// 设置定位数据
		mLocationOverlay.setData(mLocData);
		
		// 添加定位图层
		mMapView.getOverlays().add(mLocationOverlay);
		mLocationOverlay.enableCompass();
		
		tvLoc = (TextView) view.findViewById(R.id.mainMView_tvLoc);
		tvLoc.setOnClickListener(this);
		tvMore = (TextView) view.findViewById(R.id.mainMView_tvMore);
		tvMore.setOnClickListener(this);
		lyt_more = (LinearLayout) view.findViewById(R.id.mainMView_linLyt);

		mainMView_lytBus = (LinearLayout) view.findViewById(R.id.mainMView_lytBus);
		mainMView_lytBus.setOnClickListener(this);
		// The tag holds the bus toggle state as a Boolean; it must be set here because every later
		// read casts it to Boolean and would fail on null.
		mainMView_lytBus.setTag(false);
		ComboSeekBar csb = (ComboSeekBar) view.findViewById(R.id.search_position_seekbar);
		final int[] options = getResources().getIntArray(
				R.array.map_search_radius_option);
		mSearchRadius = options[0];
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < options.length; i++) {
			// Each label is the radius with a metre suffix, so an option of 500 shows as "500米".
			labels.add(options[i] + "米");
		}
		csb.setAdapter(labels);
		csb.setSelection(0);
		csb.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mSearchRadius = options[position];
				// Changing the radius only re-queries while the bus layer is on; the old overlay
				// is removed first, and the query's success path adds it back.
				if ((Boolean) mainMView_lytBus.getTag()) {
					mMapView.getOverlays().remove(busMapOverlay);
					if(mLocMan.getLastKnownLocation() != null) {
					busMapOverlay.showNearby(mLocData.longitude,
							mLocData.latitude, false);
					}
				}
			}
		});
		
		mPopView = getActivity().getLayoutInflater().inflate(R.layout.bicycle_overlay_pop,null);
		mPopTitle = (TextView) mPopView
				.findViewById(R.id.bicycle_map_pop_title);
		mPopText = (TextView) mPopView.findViewById(R.id.bicycle_map_pop_text);
		mPopup = new PopupOverlay(mMapView, new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
				// The popup view's tag is set to the tapped station in onTap, so this click acts
				// on whichever station was shown last.
				Object station = mPopView.getTag();
				if (station instanceof BusStation) {
					Intent intent = new Intent(getActivity(),
							BusStationDetailActivity.class);
					intent.putExtra("bus_station", (BusStation) station);
					startActivity(intent);
				}
			}
		});
		busMapOverlay = new BusStationMapOverlay(getActivity(), mMapView,
				getResources().getDrawable(R.drawable.bus_map));
		return view;
	}
	
	@Override
	public void onPause() {
		mMapView.onPause();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		mMapView.onResume();
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		// Unregistering stops the shared location manager from calling back into a fragment whose
		// map view is about to be destroyed.
		mLocMan.unRegisterLocationListener(mMyLocationListener);
		mMapView.destroy();
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}
	
	private void changeState(LinearLayout lyt, boolean state) {
		// Stores the new state in the tag, which the click and seekbar handlers read, and swaps
		// the background to show pressed or normal.
		lyt.setTag(state);
		if (state) {
			lyt.setBackgroundResource(R.drawable.icon_main_map_press);
		} else {
			lyt.setBackgroundResource(R.drawable.icon_main_map_bg);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mainMView_tvLoc:
			// Recentres on the last stored fix; before any fix, mLocData still holds its initial
			// values.
			mMapController.animateTo(new GeoPoint(
				       (int)(mLocData.latitude* 1e6), 
				       (int)(mLocData.longitude *  1e6)));
		
			break;

		case R.id.mainMView_tvMore:
			if (lyt_more.getVisibility() != View.VISIBLE) {
				lyt_more.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), R.anim.in_from_top_more));
				lyt_more.setVisibility(View.VISIBLE);
			}

			else {
				lyt_more.startAnimation(AnimationUtils.loadAnimation(getActivity(),
						R.anim.out_to_top_more));
				lyt_more.setVisibility(View.INVISIBLE);
			}
			break;


		case R.id.mainMView_lytBus:
			// Turning the layer off only removes the overlay; turning it on starts a query, and
			// its results appear only if the toggle is still on when they arrive.
			if ((Boolean) mainMView_lytBus.getTag()) {
				changeState(mainMView_lytBus, false);
				mMapView.getOverlays().remove(busMapOverlay);
			} else {
				changeState(mainMView_lytBus, true);
				if(mLocMan.getLastKnownLocation() != null) {
				busMapOverlay.showNearby(mLocData.longitude, mLocData.latitude, false);
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onMapDoubleClick(GeoPoint point) {
	}

	@Override
	public void onMapClick(GeoPoint point) {
		if (mPopup != null) {
			// Any tap on the map hides the popup and detaches its view from the map.
			mPopup.hidePop();
			mMapView.removeView(mPopView);
		}
	}

	@Override
	public void onMapLongClick(GeoPoint point) {
	}

	
	/**
	 * Marker layer for nearby bus stations; marker index i matches index i of mBusStations because
	 * both are rebuilt in the same order on each successful query.
	 */
	class BusStationMapOverlay extends ItemizedOverlay<OverlayItem> {
		private ProgressDialog mProgressDialog;
		private Activity context;
		private MapView mapView;
		private List<BusStation> mBusStations = new ArrayList<BusStation>();

		public BusStationMapOverlay(Activity context, MapView mapView,
				Drawable marker) {
			super(marker, mMapView);
			this.context = context;
			this.mapView = mapView;
		}

		/**
		 * Takes longitude before latitude; callers pass mLocData in that order. The optional
		 * progress dialog cannot be cancelled, so it stays until a success or failure callback
		 * dismisses it.
		 */
		public void showNearby(double lng, double lat, final boolean showProcessDialog) {
			if (showProcessDialog) {
					mProgressDialog = ProgressDialog
							.show(context,
									null,
									getString(R.string.bus_progress_querying),
									false, false);
				}
			mBusMan.queryNearbyBusStation(lng, lat, mSearchRadius,
					new AsyncCallbackHandler() {
						@Override
						public void onSuccess(int requestCode, Object data) {
							// Clearing before the merge means each result replaces the previous
							// stations instead of adding to them.
							mBusStations.clear();
							mergeBusStationsFromResult((List<BusStation>) data);
							if (showProcessDialog) {
								mProgressDialog.dismiss();
							}
							// Markers are rebuilt from the merged list so their indices line up
							// with mBusStations for onTap.
							removeAll();
							for (BusStation station : mBusStations) {
								GeoPoint pt = new GeoPoint(
										(int) (station.getLat() * 1000000),
										(int) (station.getLng() * 1000000));

								// The snippet lists each distinct line name followed by two
								// spaces, which is also the separator used for the duplicate check
								// below.
								String snippet = "线路：";
								for (BusLine line : station.getBusLineList()) {
									// A line name already in the snippet is not appended a second
									// time; whole names are compared, so 1 still joins 11.
									if (!Arrays.asList(snippet.substring("线路：".length()).split("  ")).contains(line.getLineName())) {
										snippet += line.getLineName() + "  ";
									}
								}
								addItem(new OverlayItem(pt, station
										.getStationName(), snippet));
							}
							if((Boolean) mainMView_lytBus.getTag()){
								// Removing before adding keeps the overlay in the map's list at
								// most once, even if it is still attached from an earlier query.
								mapView.getOverlays().remove(BusStationMapOverlay.this);
								mapView.getOverlays().add(BusStationMapOverlay.this);
								mapView.refresh();
							}
							
						}

						@Override
						public void onFailure(int code, String message) {
							Utils.showShort(message);
							if (showProcessDialog) {
								mProgressDialog.dismiss();
							}
						}
					});
		}

		/**
		 * Merges stations with the same name, collecting their distinct bus lines.
		 */
		private void mergeBusStationsFromResult(List<BusStation> result) {
			for (BusStation item : result) {
				// Stations with no line list or an empty one are dropped and get no marker.
				if (item.getBusLineList() == null
						|| item.getBusLineList().size() < 1)
					continue;
				boolean match = false;
				for (BusStation station : mBusStations) {
					if (station.getStationName().equals(item.getStationName())) {
						match = true;

						for (BusLine newLine : item.getBusLineList()) {
							boolean found = false;
							for (BusLine oldLine : station.getBusLineList()) {
								// Lines are matched by id using compareTo, so the same line
								// reported under two entries of one station name is kept once.
								if (newLine.getId().compareTo(oldLine.getId()) == 0) {
									found = true;
									break;
								}
							}
							if (!found) {
								station.getBusLineList().add(newLine);
							}
						}
					}
				}

				if (!match) {
					BusStation station = new BusStation(item);
					mBusStations.add(station);
				}
			}
			for (BusStation station : mBusStations) {
				// Sorting relies on BusLine's natural ordering and runs over every merged station,
				// so snippets list lines in that order.
				Collections.sort(station.getBusLineList());
			}
		}

		@Override
		public boolean onTap(int i) {
			OverlayItem item = getItem(i);
			mPopTitle.setText(item.getTitle());
			mPopText.setText(item.getSnippet());
			// The tapped station is stored on the popup view so the popup click can open its
			// detail screen.
			mPopView.setTag(mBusStations.get(i));
			mPopup.showPopup(mPopView, item.getPoint(), 5);
			return true;
		}
	}
	
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null fixes are ignored and leave the previous location in place.
			if (location == null)
				return;
			mLocData.latitude = location.getLatitude();
			mLocData.longitude = location.getLongitude();
			
			mLocData.accuracy = location.getRadius();
			
			mLocData.direction = location.getDerect();
			// The overlay is given the mutated object again and the map refreshed, so the marker
			// and compass direction redraw at the new position.
			mLocationOverlay.setData(mLocData);
			mMapView.refresh();
			if (mIsFirstLoc) {
				mMapController.animateTo(new GeoPoint(
					       (int)(mLocData.latitude* 1e6), 
			           	   (int)(mLocData.longitude *  1e6)));
			}
			mIsFirstLoc = false;
		}
		
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation == null) {
				return;
			}
		}
	}
}
