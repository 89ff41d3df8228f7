/*
 * Both methods build the absolute URL from the local server, then block on syncGet while a
 * RestResponseHandler with no callback parses the body. parse itself writes the database, so the
 * tables change only for a 2xx reply, and failures are only logged. The city code is read once
 * before the request, so every stored row gets the code the URL asked for.
 */
package com.syvezo.bus.service;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.syvezo.bus.model.BusFavorite;
import com.syvezo.bus.model.BusLine;
import com.syvezo.bus.model.BusStation;
import com.syvezo.common.net.http.RestResponseHandler;
import com.syvezo.common.net.http.WBHttpRestClient;
import com.syvezo.common.utils.CityManager;
import com.syvezo.common.utils.DatabaseHelper;
import com.syvezo.common.utils.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Start-up syncs of the bus tables from the city's server, run synchronously on the caller's
 * thread: GET bus/lines?city=code → lines with their stations; GET bus/favorites → the session
 * user's favourites. Each replaces its tables' contents.
 */
public class UpdateBusDataService {
	public static final String URL_BUS_LINES = "bus/lines?city=";
	public static final String URL_BUS_FAVORITES = "bus/favorites";

	public static void updateBusLineInfo(Context context) {
		final CityManager cityMan = CityManager.getInstance();
		final int city = cityMan.getSelectedCityCode();
		String url = WBHttpRestClient.getAbsoluteUrl(cityMan.getLocalServer(), URL_BUS_LINES + city);
		WBHttpRestClient.syncGet(url, new RestResponseHandler(null) {
			@Override
			protected Object parse(String body) throws Exception {
				// The JSON is parsed before the tables are cleared, so a body that fails to parse
				// throws into RestResponseHandler and the old rows stay.
				List<BusLine> lines = JsonUtil.fromJson(body, new TypeToken<List<BusLine>>() {
				}.getType());
				DatabaseHelper db = DatabaseHelper.getInstance();
				Dao<BusLine, Integer> lineDao = db.getDao(BusLine.class);
				Dao<BusStation, Integer> stationDao = db.getDao(BusStation.class);
				// clearTable empties the whole table, not only this city's rows.
				TableUtils.clearTable(db.getConnectionSource(), BusLine.class);
				TableUtils.clearTable(db.getConnectionSource(), BusStation.class);
				// Stations are keyed by id because several lines share a station; the map keeps
				// each one once, and the copy from the last line that lists it wins.
				Map<Integer, BusStation> stations = new HashMap<Integer, BusStation>();
				for (BusLine line : lines) {
					line.setCityCode(city);
					lineDao.create(line);
					for (BusStation station : line.getStations()) {
						station.setCityCode(city);
						stations.put(station.getId(), station);
					}
				}
				// Stations are inserted after all the lines, once the map has removed duplicates,
				// so no id is created twice.
				for (BusStation station : stations.values())
					stationDao.create(station);
				return lines;
			}
		});
	}

	public static void updateBusFavorite(Context context) {
		String url = WBHttpRestClient.getAbsoluteUrl(CityManager.getInstance().getLocalServer(),
				URL_BUS_FAVORITES);
		WBHttpRestClient.syncGet(url, new RestResponseHandler(null) {
			@Override
			protected Object parse(String body) throws Exception {
				List<BusFavorite> favorites = JsonUtil.fromJson(body,
						new TypeToken<List<BusFavorite>>() {
						}.getType());
				DatabaseHelper db = DatabaseHelper.getInstance();
				Dao<BusFavorite, Integer> dao = db.getDao(BusFavorite.class);
				TableUtils.clearTable(db.getConnectionSource(), BusFavorite.class);
				for (BusFavorite favorite : favorites)
					dao.create(favorite);
				return favorites;
			}
		});
	}
}
