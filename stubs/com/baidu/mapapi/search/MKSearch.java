// Stand-in for the map SDK's route search service (a server): it holds a small table of Jinan
// stops and lines and computes transit plans itself. Stops within walking range of the start and
// of the end are boarding and leaving candidates; plans are direct rides or rides with one
// transfer at a shared stop, measured from the coordinates and ordered by the transit policy.
// The result is delivered on the main thread.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers transit searches from a fixed table of ten Jinan stops and six lines instead of querying
 * the map service the Baidu SDK uses. So the city argument is ignored, and only trips these lines
 * can serve with at most one transfer give plans; any other pair yields a null result with error
 * 100.
 */
public class MKSearch {
	private static final int EBUS_TIME_FIRST = 3;
	private static final int EBUS_TRANSFER_FIRST = 4;
	private static final int EBUS_WALK_FIRST = 5;
	private static final int ERROR_RESULT_NOT_FOUND = 100;

	private static final int WALK_RANGE = 1000;
	private static final double WALK_SPEED = 1.2;
	private static final double BUS_SPEED = 6.0;
	private static final int STOP_SECONDS = 30;
	private static final int TRANSFER_SECONDS = 180;
	private static final int MAX_PLANS = 10;

	private static final String[] STOP_NAMES = { "济南站", "趵突泉", "泉城广场", "大明湖", "山东大学",
			"千佛山", "济南西站", "长清", "解放桥", "燕山立交桥" };
	private static final int[][] STOP_POINTS = { { 36670000, 116990000 }, { 36660000, 117014000 },
			{ 36662000, 117021000 }, { 36675000, 117028000 }, { 36679000, 117060000 },
			{ 36645000, 117030000 }, { 36670000, 116890000 }, { 36550000, 116750000 },
			{ 36672000, 117035000 }, { 36660000, 117065000 } };
	private static final String[] LINE_TITLES = { "K5(济南站-大明湖)", "18路(趵突泉-山东大学)",
			"BRT1(济南站-山东大学)", "K51(千佛山-燕山立交桥)", "k901(济南西站-泉城广场)", "长清k10(长清-济南西站)" };
	private static final int[][] LINE_STOPS = { { 0, 1, 2, 3 }, { 1, 2, 8, 4 }, { 0, 3, 8, 4 },
			{ 5, 2, 9 }, { 6, 0, 2 }, { 7, 6 } };

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MKSearchListener mListener;
	private int mPolicy = EBUS_TIME_FIRST;

	public void init(MKSearchListener listener) {
		mListener = listener;
	}

	public void setTransitPolicy(int policy) {
		mPolicy = policy;
	}

	public void transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		// The plans are computed here on the calling thread before the result is posted to the
		// main thread, whereas the SDK's search runs in the background and the call returns at
		// once.
		final List<MKTransitRoutePlan> plans = plan(start.pt, end.pt);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetTransitRouteResult(plans.isEmpty() ? null
							: new MKTransitRouteResult(plans), plans.isEmpty() ? ERROR_RESULT_NOT_FOUND : 0);
				}
			}
		});
	}

	private static GeoPoint stop(int index) {
		return new GeoPoint(STOP_POINTS[index][0], STOP_POINTS[index][1]);
	}

	/** The ride on a line from position i to position j (either direction). */
	private static MKLine ride(int line, int i, int j) {
		int[] stops = LINE_STOPS[line];
		int step = j > i ? 1 : -1;
		double distance = 0;
		for (int k = i; k != j; k += step) {
			distance += DistanceUtil.getDistance(stop(stops[k]), stop(stops[k + step]));
		}
		return new MKLine(LINE_TITLES[line], new MKPoiInfo(STOP_NAMES[stops[i]], stop(stops[i])),
				new MKPoiInfo(STOP_NAMES[stops[j]], stop(stops[j])), Math.abs(j - i), (int) distance);
	}

	private static MKTransitRoutePlan toPlan(List<MKLine> lines, GeoPoint start, GeoPoint end) {
		int walk = (int) (DistanceUtil.getDistance(start, lines.get(0).getGetOnStop().pt)
				+ DistanceUtil.getDistance(lines.get(lines.size() - 1).getGetOffStop().pt, end));
		double time = walk / WALK_SPEED + TRANSFER_SECONDS * (lines.size() - 1);
		for (MKLine line : lines) {
			time += line.getDistance() / BUS_SPEED + STOP_SECONDS * line.getNumViaStops();
		}
		return new MKTransitRoutePlan(lines, walk, (int) time);
	}

	/** The policy's order: shortest time, fewest lines, or least walking; then shortest time. */
	private final Comparator<MKTransitRoutePlan> mOrder = new Comparator<MKTransitRoutePlan>() {
		@Override
		public int compare(MKTransitRoutePlan p, MKTransitRoutePlan q) {
			int c = 0;
			if (mPolicy == EBUS_TRANSFER_FIRST) {
				c = p.getNumLines() - q.getNumLines();
			} else if (mPolicy == EBUS_WALK_FIRST) {
				c = p.getWalkDistance() - q.getWalkDistance();
			}
			return c != 0 ? c : p.getTime() - q.getTime();
		}
	};

	private List<MKTransitRoutePlan> plan(GeoPoint start, GeoPoint end) {
		// the policy's best plan per line, or per pair of lines
		Map<String, MKTransitRoutePlan> best = new HashMap<String, MKTransitRoutePlan>();
		for (int a = 0; a < LINE_STOPS.length; a++) {
			for (int i = 0; i < LINE_STOPS[a].length; i++) {
				if (DistanceUtil.getDistance(start, stop(LINE_STOPS[a][i])) > WALK_RANGE) {
					continue;
				}
				for (int j = 0; j < LINE_STOPS[a].length; j++) {
					if (j == i) {
						continue;
					}
					MKLine first = ride(a, i, j);
					if (DistanceUtil.getDistance(stop(LINE_STOPS[a][j]), end) <= WALK_RANGE) {
						keep(best, String.valueOf(a), toPlan(Collections.singletonList(first), start, end));
					}
					for (int b = 0; b < LINE_STOPS.length; b++) {
						for (int k = 0; b != a && k < LINE_STOPS[b].length; k++) {
							if (LINE_STOPS[b][k] != LINE_STOPS[a][j]) {
								continue;
							}
							for (int m = 0; m < LINE_STOPS[b].length; m++) {
								if (m != k && DistanceUtil.getDistance(stop(LINE_STOPS[b][m]), end) <= WALK_RANGE) {
									List<MKLine> lines = new ArrayList<MKLine>();
									lines.add(first);
									lines.add(ride(b, k, m));
									keep(best, a + "," + b, toPlan(lines, start, end));
								}
							}
						}
					}
				}
			}
		}
		List<MKTransitRoutePlan> plans = new ArrayList<MKTransitRoutePlan>(best.values());
		Collections.sort(plans, mOrder);
		return plans.size() > MAX_PLANS ? plans.subList(0, MAX_PLANS) : plans;
	}

	private void keep(Map<String, MKTransitRoutePlan> best, String key, MKTransitRoutePlan plan) {
		MKTransitRoutePlan old = best.get(key);
		if (old == null || mOrder.compare(plan, old) < 0) {
			best.put(key, plan);
		}
	}
}
