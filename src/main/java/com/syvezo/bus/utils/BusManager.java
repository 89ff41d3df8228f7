/*
 * One lazily created instance, so the bus module's screens share the selected line, the stations
 * of interest and the route plan through it. The server queries go through WBHttpRestClient.get
 * and hand parsed lists to the caller's AsyncCallbackHandler; the table reads return what
 * UpdateBusDataService stored. startTrack reads the selected line and the soi list, so both must
 * be set before it is called.
 */
package com.syvezo.bus.utils;

import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.syvezo.bus.model.BusBulletin;
import com.syvezo.bus.model.BusLine;
import com.syvezo.bus.model.BusStation;
import com.syvezo.common.net.http.RestResponseHandler;
import com.syvezo.common.net.http.WBHttpRestClient;
import com.syvezo.common.utils.AsyncCallbackHandler;
import com.syvezo.common.utils.CityManager;
import com.syvezo.common.utils.DatabaseHelper;
import com.syvezo.common.utils.JsonUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The bus module's state (selected line, stations of interest, selected route plan), its queries
 * to the city's server and the live tracking of the selected line.
 */
public class BusManager {
	/** GET → the city's stations within radius metres of the point, with the lines stopping there. */
	public static final String URL_NEARBY_STATIONS = "bus/stations/nearby?city=%d&lng=%s&lat=%s&radius=%d";
	/** GET → the city's bulletins, newest first. */
	public static final String URL_BULLETINS = "bus/bulletins?city=%d";

	private static BusManager sInstance;

	private BusLine mSelectedLine;
	/** Stations of interest on the selected line: get-on index, then get-off index. */
	private List<Integer> mSoiList = new ArrayList<Integer>();
	private MKTransitRoutePlan mSelectedRoutePlan;
	private final BusTracker mTracker = new BusTracker();

	public static BusManager getInstance() {
		if (sInstance == null) {
			sInstance = new BusManager();
		}
		return sInstance;
	}

	private static String url(String relative) {
		return WBHttpRestClient.getAbsoluteUrl(CityManager.getInstance().getLocalServer(), relative);
	}

	public void queryNearbyBusStation(double lng, double lat, int radius, AsyncCallbackHandler callback) {
		// The coordinates go through %s, which prints Double.toString, so 121.4737 is sent as
		// "121.4737" with all its digits, where %f would fix six decimals.
		WBHttpRestClient.get(url(String.format(URL_NEARBY_STATIONS,
				CityManager.getInstance().getSelectedCityCode(), lng, lat, radius)),
				new RestResponseHandler(callback) {
					@Override
					protected Object parse(String body) throws Exception {
						// parse runs in the response handler; the callback receives the
						// List<BusStation>, each station with its busLineList from the reply.
						return JsonUtil.fromJson(body, new TypeToken<List<BusStation>>() {
						}.getType());
					}
				});
	}

	public void queryBusBulletins(AsyncCallbackHandler callback) {
		WBHttpRestClient.get(url(String.format(URL_BULLETINS, CityManager.getInstance().getSelectedCityCode())),
				new RestResponseHandler(callback) {
					@Override
					protected Object parse(String body) throws Exception {
						return JsonUtil.fromJson(body, new TypeToken<List<BusBulletin>>() {
						}.getType());
					}
				});
	}

	/** The line with its stations, as the start-up sync stored it; null when unknown. */
	public BusLine getBusLine(Integer id) {
		try {
			Dao<BusLine, Integer> dao = DatabaseHelper.getInstance().getDao(BusLine.class);
			// queryForId gives null when no row has the id, as before the sync has run.
			return dao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The selected city's stations from the start-up sync. */
	public List<BusStation> getCityStations() {
		try {
			Dao<BusStation, Integer> dao = DatabaseHelper.getInstance().getDao(BusStation.class);
			// SelectArg binds the city code as a parameter instead of writing it into the SQL.
			return dao.queryForEq(BusStation.FIELD_CITY_CODE,
					new SelectArg(CityManager.getInstance().getSelectedCityCode()));
		} catch (SQLException e) {
			e.printStackTrace();
			// A database error is printed and turned into an empty list, so callers can iterate
			// without a null check.
			return new ArrayList<BusStation>();
		}
	}

	public BusLine getSelectedLine() {
		return mSelectedLine;
	}

	public void setSelectedLine(BusLine line) {
		mSelectedLine = line;
	}

	public List<Integer> getSoiList() {
		return mSoiList;
	}

	public void setSoiList(List<Integer> soiList) {
		// The list is stored, not copied, so later changes made by the caller show here.
		mSoiList = soiList;
	}

	public MKTransitRoutePlan getSelectedRoutePlan() {
		return mSelectedRoutePlan;
	}

	public void setSelectedRoutePlan(MKTransitRoutePlan plan) {
		mSelectedRoutePlan = plan;
	}

	public void addBusTrackInfoListener(BusTracker.BusTrackInfoListener listener) {
		mTracker.addListener(listener);
	}

	public void removeBusTrackInfoListener(BusTracker.BusTrackInfoListener listener) {
		mTracker.removeListener(listener);
	}

	/** Tracks the selected line for the get-on station of the soi list. */
	public void startTrack() {
		// With no get-on index the tracker gets -1 and measures to the line's last station.
		mTracker.start(mSelectedLine, mSoiList.size() > 0 ? mSoiList.get(0) : -1);
	}

	public void stopTrack() {
		mTracker.stop();
	}
}
