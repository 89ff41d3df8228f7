/*
 * Runs NearbyFragment inside a bare FragmentActivity, with the device location fixed through the
 * "location.fix" system property, and checks its Baidu map. Each step toggles bus stations, widens
 * the range or taps the map, then idles the main looper until the overlays settle, because replies
 * arrive there. The same station overlay object is checked throughout, so its identity is tested
 * through contains(stations) as well as its size. The last section swaps the nearby-stations route
 * on the StandIns REST server, then calls BusRoutes.register on it again.
 */
package com.syvezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.JsonParser;
import com.infteh.comboseekbar.ComboSeekBar;
import com.syvezo.bus.activity.BusStationDetailActivity;
import com.syvezo.bus.model.BusLine;
import com.syvezo.bus.model.BusStation;
import com.syvezo.common.AppRule;
import com.syvezo.common.utils.LocationManager;

import insigma.waybook.jinan.R;
import standin.BusRoutes;
import standin.RestServer;
import standin.StandIns;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NearbyFragmentTest {
	@Rule
	public AppRule app = new AppRule();

	/**
	 * Sends a DOWN and an UP at the same point and time, so the view sees a tap with no movement;
	 * x and y are in the view's own coordinates.
	 */
	private static void tap(View view, int x, int y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void busToggleShowsMergedNearbyStationsWhoseBubbleOpensTheStation() throws Exception {
		// Must be set before LocationManager produces its fix; the idleUntil below waits for that
		// fix so the fragment is built with a known centre.
		System.setProperty("location.fix", "36.6620,117.0210,20");
		AppRule.idleUntil(() -> LocationManager.getInstance().getLastKnownLocation() != null);
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new NearbyFragment()).commit();
		// Runs the pending fragment commit so the map and toggle views exist before they are
		// looked up.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		MapView map = (MapView) activity.findViewById(R.id.nearby_map_mapview);
		GeoPoint center = map.getMapCenter();
		// The map centre is in E6 units: 36.6620 * 1e6 truncates to 36662000.
		assertEquals((int) (36.6620 * 1e6), center.getLatitudeE6());
		assertEquals((int) (117.0210 * 1e6), center.getLongitudeE6());
		// Before the bus toggle only one overlay is on the map; the station overlay becomes index
		// 1.
		assertEquals(1, map.getOverlays().size());

		// on, 500 m: the two 泉城广场 platforms make one marker with their lines merged and sorted
		View busToggle = activity.findViewById(R.id.mainMView_lytBus);
		busToggle.performClick();
		// The first click starts an asynchronous query, so the test waits until the second overlay
		// is added.
		AppRule.idleUntil(() -> map.getOverlays().size() == 2);
		@SuppressWarnings("unchecked")
		ItemizedOverlay<OverlayItem> stations = (ItemizedOverlay<OverlayItem>) map.getOverlays().get(1);
		assertEquals(1, stations.size());
		assertEquals("泉城广场", stations.getItem(0).getTitle());
		// The snippet is the prefix followed by each merged line name plus two spaces, so a
		// trailing double space is expected.
		assertEquals("线路：K5  18  ", stations.getItem(0).getSnippet());

		// 1000 m reaches 趵突泉 too
		((ComboSeekBar) activity.findViewById(R.id.search_position_seekbar)).getChildAt(1).performClick();
		// The overlay is refilled in place, so this waits for both its presence and its new size
		// of two.
		AppRule.idleUntil(() -> map.getOverlays().contains(stations) && stations.size() == 2);
		assertEquals("趵突泉", stations.getItem(1).getTitle());

		Point p = map.toPixels(stations.getItem(0).getPoint());
		// Taps 2 px above the first marker's projected point, which opens that marker's bubble
		// inside the map.
		tap(map, p.x, p.y - 2);
		View bubble = map.findViewById(R.id.bicycle_map_pop_title);
		assertEquals("泉城广场", ((TextView) bubble).getText().toString());
		((View) bubble.getParent()).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(BusStationDetailActivity.class.getName(), detail.getComponent().getClassName());
		BusStation station = (BusStation) detail.getSerializableExtra("bus_station");
		List<Integer> lineIds = new ArrayList<Integer>();
		for (BusLine line : station.getBusLineList())
			lineIds.add(line.getId());
		// The intent carries the merged station, and its line ids come out in the merged order,
		// not ascending id order.
		assertEquals("[1, 4, 2]", lineIds.toString());

		// a tap beside the markers closes the bubble; off removes the stations
		tap(map, p.x + 200, p.y + 200);
		assertEquals(null, map.findViewById(R.id.bicycle_map_pop_title));
		busToggle.performClick();
		assertFalse(map.getOverlays().contains(stations));
		assertTrue(map.getOverlays().size() == 1);

		// whole line names: BRT stays beside BRT1
		StandIns.rest().route("GET", "bus/stations/nearby", req -> RestServer.Reply.json(JsonParser.parseString(
				"[{id: 101, stationName: '泉城广场', lat: 36.662, lng: 117.021, busLineList: [{id: 5, lineName: 'BRT'}, {id: 3, lineName: 'BRT1'}]}]")));
		busToggle.performClick();
		AppRule.idleUntil(() -> map.getOverlays().contains(stations) && stations.size() == 1);
		// Called only after the overlay has been refilled from the single-station reply above, so
		// that reply is the one asserted.
		BusRoutes.register(StandIns.rest());
		assertEquals("线路：BRT1  BRT  ", stations.getItem(0).getSnippet());
		// Clears the location property so it does not carry into later tests in the same JVM.
		System.clearProperty("location.fix");
	}
}
