/*
 * Tests BusTrackActivity, which follows the coming buses of one line towards one station. track()
 * looks up the lines in BusManager, builds a BusStation from JSON, opens its detail screen, taps a
 * line and builds the track screen from the started intent. Then it waits until the stops-left
 * text is filled. BusData.sync must run first so the lines exist. The test checks the text fields,
 * where the buses sit between stations on the line graph, the map with its later bus poll, the
 * polls over time and the speed wording.
 */
package com.syvezo.bus.activity;

import static com.syvezo.common.AppRule.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.syvezo.bus.BusData;
import com.syvezo.bus.R;
import com.syvezo.bus.model.BusInfo;
import com.syvezo.bus.model.BusLine;
import com.syvezo.bus.model.BusStation;
import com.syvezo.bus.utils.BusManager;
import com.syvezo.bus.views.BusLineGraphView;
import com.syvezo.common.AppRule;
import com.syvezo.common.utils.JsonUtil;
import com.syvezo.common.utils.PreferencesHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.BusRoutes;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BusTrackActivityTest {
	@Rule
	public AppRule app = new AppRule();

	/** Opens the station's detail with these lines, picks one and opens the recorded track screen. */
	private static ActivityController<BusTrackActivity> track(String stationName, int pick, Integer... lineIds)
			throws Exception {
		List<BusLine> lines = new ArrayList<BusLine>();
		for (Integer id : lineIds)
			lines.add(BusManager.getInstance().getBusLine(id));
		// Only the name and the line list are set; the detail screen needs nothing else from the
		// station here.
		BusStation station = JsonUtil.fromJson("{stationName: '" + stationName + "', busLineList: "
				+ JsonUtil.toJson(lines) + "}", BusStation.class);
		BusStationDetailActivity detail = Robolectric.buildActivity(BusStationDetailActivity.class,
				new Intent().putExtra("bus_station", station)).setup().get();
		ListView list = (ListView) detail.findViewById(R.id.bus_station_lines);
		// pick indexes the station's line list in the order the ids were passed.
		shadowOf(list).performItemClick(pick);
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(BusTrackActivity.class.getName(), next.getComponent().getClassName());
		final ActivityController<BusTrackActivity> c = Robolectric.buildActivity(BusTrackActivity.class, next).setup();
		AppRule.idleUntil(() -> text(c.get(), R.id.bus_left_station).length() > 0);
		return c;
	}

	@Test
	public void aLinePickedAtAStationShowsItsComingBusesOnTheTextGraphAndMap() throws Exception {
		BusData.sync();

		// K5 at 泉城广场: the nearest bus stands 187 m before it; the other is a stop further back
		ActivityController<BusTrackActivity> c = track("泉城广场", 0, 1, 2);
		BusTrackActivity a = c.get();
		assertEquals("泉城广场", text(a, R.id.bus_target_station));
		assertEquals("1站", text(a, R.id.bus_left_station));
		assertEquals("187米", text(a, R.id.bus_left_distance));
		// When the bus is stopped, the time field stays empty and the speed reads as stopped.
		assertEquals("", text(a, R.id.bus_left_time));
		assertEquals("停止", text(a, R.id.bus_speed));
		BusLineGraphView graph = (BusLineGraphView) a.findViewById(R.id.bus_line_graph);
		// measure(0, 0) uses UNSPECIFIED specs; the layout pass gives the children real left and
		// right edges to compare.
		graph.measure(0, 0);
		graph.layout(0, 0, graph.getMeasuredWidth(), graph.getMeasuredHeight());
		List<Integer> stationX = new ArrayList<Integer>();
		List<View> buses = new ArrayList<View>();
		for (int i = 0; i < graph.getChildCount(); i++) {
			View v = graph.getChildAt(i);
			// ImageView children are buses; every other child is a station, and its centre x is
			// recorded in order.
			if (v instanceof ImageView)
				buses.add(v);
			else
				stationX.add((v.getLeft() + v.getRight()) / 2);
		}
		assertEquals(4, stationX.size());
		assertEquals(2, buses.size());
		for (View bus : buses) {
			int from = ((BusInfo) bus.getTag()).getStationIndex();
			int x = (bus.getLeft() + bus.getRight()) / 2;
			// A bus tagged with station index i must sit strictly between the centres of stations
			// i and i+1.
			assertTrue(x + " after station " + from, x > stationX.get(from) && x < stationX.get(from + 1));
		}

		// the map: the line's stations around 泉城广场, the buses placed at the next poll
		a.toBusTrackMap(null);
		Intent toMap = shadowOf(a).getNextStartedActivity();
		BusTrackMapActivity mapScreen = Robolectric.buildActivity(BusTrackMapActivity.class, toMap).setup().get();
		MapView map = (MapView) mapScreen.findViewById(R.id.bus_track_map);
		GeoPoint center = map.getMapCenter();
		// 36662000 and 117021000 are 36.662 and 117.021 in E6 units, the position of 泉城广场.
		assertEquals(36662000, center.getLatitudeE6());
		assertEquals(117021000, center.getLongitudeE6());
		// Overlay 0 holds the line's four stations; overlay 1 holds the buses and starts empty.
		assertEquals(4, ((ItemizedOverlay<?>) map.getOverlays().get(0)).size());
		ItemizedOverlay<?> busOverlay = (ItemizedOverlay<?>) map.getOverlays().get(1);
		// Ten seconds of looper time start the next poll; the wait below lets its reply fill both
		// buses.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		AppRule.idleUntil(() -> busOverlay.size() == 2);
		// The first track screen is destroyed before the next sections open more.
		c.destroy();

		// BRT1 at 大明湖: a bus running 36 km/h, 2.1 km and 3 min 28 s away when the buses set off
		BusRoutes.reset();
		a = track("大明湖", 1, 1, 3).get();
		assertEquals("大明湖", text(a, R.id.bus_target_station));
		assertEquals("2.1公里", text(a, R.id.bus_left_distance));
		// Minutes are fixed and the seconds may be anywhere from 20 to 29, allowing for time that
		// passes before the read.
		assertTrue(text(a, R.id.bus_left_time).matches("3分钟2\\d秒"));
		// Speed is shown with one decimal place and a km/h suffix.
		assertEquals("36.0 km/h", text(a, R.id.bus_speed));

		// K5 at 趵突泉: the running bus is nearer at a later poll
		final BusTrackActivity k5 = track("趵突泉", 0, 1).get();
		final String first = text(k5, R.id.bus_left_distance);
		// Real time passes as well as looper time, and the looper is then advanced by one refresh
		// interval so the next poll runs.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(PreferencesHelper.getInstance().getBusRefreshRate()));
		AppRule.idleUntil(() -> !text(k5, R.id.bus_left_distance).equals(first));
		// Both readings are in metres, so the suffix is stripped and the numbers are compared; the
		// later one must be smaller.
		assertTrue(Integer.parseInt(text(k5, R.id.bus_left_distance).replace("米", "")) < Integer.parseInt(first.replace("米", "")));

		// 18 at 山东大学: a slow bus
		a = track("山东大学", 0, 2).get();
		assertEquals("低速行驶", text(a, R.id.bus_speed));
	}
}
