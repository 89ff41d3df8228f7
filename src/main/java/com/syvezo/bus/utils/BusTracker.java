/*
 * start sets the line and the get-on index and runs the poll at once. Each poll issues a GET and
 * reposts itself on the main-thread Handler, so one chain of posts lives until stop. The reply is
 * parsed and turned into BusInfo by toBusInfo inside the handler's parse, before any listener sees
 * it.
 */
package com.syvezo.bus.utils;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.reflect.TypeToken;
import com.syvezo.bus.model.BusInfo;
import com.syvezo.bus.model.BusLine;
import com.syvezo.bus.model.BusStation;
import com.syvezo.common.net.http.RestResponseHandler;
import com.syvezo.common.net.http.WBHttpRestClient;
import com.syvezo.common.utils.AsyncCallbackHandler;
import com.syvezo.common.utils.CityManager;
import com.syvezo.common.utils.JsonUtil;
import com.syvezo.common.utils.PreferencesHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * While tracking, asks the city's server for the positions of the buses on a line every
 * PreferencesHelper.getBusRefreshRate seconds and tells the listeners, on the main thread, about
 * the buses still coming to the get-on station (or to the last station when none is chosen),
 * nearest first.
 */
public class BusTracker {
	/** GET bus/lines/{lineId}/buses → the line's buses: stationIndex, lat, lng, velocity. */
	public static final String URL_BUS_POSITIONS = "bus/lines/%d/buses";
	/** Below this speed (m/s) a moving bus counts as slow. */
	private static final double LOW_SPEED = 2.0;

	public interface BusTrackInfoListener {
		void onBusTrackInfoUpdated(List<BusInfo> trackInfo);
	}

	/** A bus as the server reports it: stationIndex is the last station it passed. */
	static class BusPosition {
		int stationIndex;
		double lat;
		double lng;
		double velocity;
	}

	private final List<BusTrackInfoListener> mListeners = new ArrayList<BusTrackInfoListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private BusLine mLine;
	private int mGetOn = -1;
	private boolean mTracking;

	/**
	 * The next poll is posted right after the request is issued, not after its reply, so a slow or
	 * failed request never halts polling.
	 */
	private final Runnable mPoll = new Runnable() {
		@Override
		public void run() {
			if (!mTracking) {
				return;
			}
			// Line and index are captured, so a reply is computed for the line it was asked about
			// even if start is called again in the meantime.
			final BusLine line = mLine;
			final int getOn = mGetOn;
			String url = WBHttpRestClient.getAbsoluteUrl(CityManager.getInstance().getLocalServer(),
					String.format(URL_BUS_POSITIONS, line.getId()));
			WBHttpRestClient.get(url, new RestResponseHandler(new AsyncCallbackHandler() {
				@Override
				public void onSuccess(int requestCode, Object data) {
					@SuppressWarnings("unchecked")
					List<BusInfo> infos = (List<BusInfo>) data;
					// Drops replies that arrive after stop or after a switch to another line, and
					// empty lists, so listeners keep the last buses they were shown.
					if (mTracking && line == mLine && !infos.isEmpty()) {
						// Iterates a copy, so a listener may remove itself during the callback
						// without a ConcurrentModificationException.
						for (BusTrackInfoListener listener : new ArrayList<BusTrackInfoListener>(mListeners)) {
							listener.onBusTrackInfoUpdated(infos);
						}
					}
				}

				@Override
				public void onFailure(int code, String message) {
				}
			}) {
				@Override
				protected Object parse(String body) throws Exception {
					List<BusPosition> buses = JsonUtil.fromJson(body, new TypeToken<List<BusPosition>>() {
					}.getType());
					return toBusInfo(line, getOn, buses);
				}
			});
			mHandler.postDelayed(this, PreferencesHelper.getInstance().getBusRefreshRate() * 1000L);
		}
	};

	public void addListener(BusTrackInfoListener listener) {
		mListeners.add(listener);
	}

	public void removeListener(BusTrackInfoListener listener) {
		mListeners.remove(listener);
	}

	public void start(BusLine line, int getOn) {
		// Stopping first removes any pending poll, so a restart never leaves two chains posting.
		stop();
		mLine = line;
		mGetOn = getOn;
		mTracking = true;
		mPoll.run();
	}

	public void stop() {
		mTracking = false;
		mHandler.removeCallbacks(mPoll);
	}

	private static GeoPoint point(double lat, double lng) {
		// Degrees are scaled to millionths and truncated: 31.2345678 becomes 31234567.
		return new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6));
	}

	private static GeoPoint point(BusStation station) {
		return point(station.getLat(), station.getLng());
	}

	static List<BusInfo> toBusInfo(BusLine line, int getOn, List<BusPosition> buses) {
		List<BusStation> stations = line.getStations();
		// The target is the get-on station, or the last index when getOn is -1; with no stations
		// it is -1 and every bus is skipped. getOn must be a valid index.
		int target = getOn >= 0 ? getOn : stations.size() - 1;
		List<BusInfo> infos = new ArrayList<BusInfo>();
		for (BusPosition bus : buses) {
			int from = bus.stationIndex;
			// Buses that have passed no station yet, and those at or beyond the target, are left
			// out.
			if (from < 0 || from >= target) {
				continue;
			}
			GeoPoint at = point(bus.lat, bus.lng);
			// The distance runs from the bus to its next station, then along every segment up to
			// the target: with getOn 4 and a bus past station 2 it is bus→3 plus 3→4, and target -
			// from gives 2 stops.
			double distance = DistanceUtil.getDistance(at, point(stations.get(from + 1)));
			for (int i = from + 1; i < target; i++) {
				distance += DistanceUtil.getDistance(point(stations.get(i)), point(stations.get(i + 1)));
			}
			double segment = DistanceUtil.getDistance(point(stations.get(from)), point(stations.get(from + 1)));
			// Progress is the share of the current segment already covered, capped at 1; a
			// zero-length segment gives 0, so there is no division by zero.
			float progress = segment > 0 ? (float) Math.min(1, DistanceUtil.getDistance(point(stations.get(from)), at)
					/ segment) : 0;
			// A standing bus gets no time; state is -1 only for a moving bus below LOW_SPEED.
			Integer time = bus.velocity > 0 ? Integer.valueOf((int) Math.round(distance / bus.velocity)) : null;
			int state = bus.velocity > 0 && bus.velocity < LOW_SPEED ? -1 : 0;
			infos.add(new BusInfo(getOn >= 0 ? Integer.valueOf(getOn) : null, target - from,
					(int) Math.round(distance), time, bus.velocity, state, from, progress));
		}
		Collections.sort(infos, new Comparator<BusInfo>() {
			@Override
			public int compare(BusInfo a, BusInfo b) {
				return a.getLeftDistance() - b.getLeftDistance();
			}
		});
		return infos;
	}
}
