/*
 * Takes the selected city code from preferences, falls back to a resource default when the stored
 * value is 0, and looks the code up by id in the Region table through ORMLite. loadCitiesToDB
 * fills the table from the bundled JSON, and updateLocalServer refreshes one city's row from the
 * center server; the getters read whatever row is stored. A missing row or a database error makes
 * getSelectedRegion return null, which the getters turn into null, false or the default server.
 */
package com.syvezo.common.utils;

import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.syvezo.common.R;
import com.syvezo.common.WaybookApp;
import com.syvezo.common.model.Region;
import com.syvezo.common.net.http.RestResponseHandler;
import com.syvezo.common.net.http.WBHttpRestClient;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;
import java.util.Scanner;

/**
 * The selected city (PreferencesHelper.getCity, else R.integer.default_city_code) and its transit
 * server. The city list ships in assets/cities.json and is kept in the Region table.
 */
public class CityManager {
	public static final String CITY_LIST_ASSET = "cities.json";
	/** Center server: GET city/{code} answers the city as a Region (name, server, useToken). */
	public static final String URL_CITY = "city/";

	private static CityManager sInstance;

	public static CityManager getInstance() {
		if (sInstance == null) {
			sInstance = new CityManager();
		}
		return sInstance;
	}

	private Dao<Region, Integer> getDao() throws SQLException {
		return DatabaseHelper.getInstance().getDao(Region.class);
	}

	public int getSelectedCityCode() {
		int code = PreferencesHelper.getInstance().getCity();
		// A stored 0 counts as no choice, so with 0 saved and a resource default of N the result
		// is N.
		if (code == 0)
			code = WaybookApp.getInstance().getResources().getInteger(R.integer.default_city_code);
		return code;
	}

	public Region getSelectedRegion() {
		try {
			return getDao().queryForId(getSelectedCityCode());
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The selected city's name (as the map search wants it). */
	public String getSelectedCity() {
		Region region = getSelectedRegion();
		return region == null ? null : region.getName();
	}

	public boolean isUseToken() {
		Region region = getSelectedRegion();
		return region != null && region.isUseToken();
	}

	/** Host of the selected city's transit server. */
	public String getLocalServer() {
		Region region = getSelectedRegion();
		// Falls back when there is no row or the row has no server, so callers still get a host to
		// build URLs from.
		if (region == null || region.getServer() == null)
			return WBHttpRestClient.DEFAULT_SERVER_IP;
		return region.getServer();
	}

	/** Asks the center server for the selected city's server and stores the answer. */
	public void updateLocalServer(AsyncCallbackHandler callback) {
		// Captured now, so the reply is stored under the city that was selected when the request
		// was made, even if the selection changes before the answer arrives.
		final int code = getSelectedCityCode();
		String url = WBHttpRestClient.getAbsoluteUrl(WBHttpRestClient.CENTER_SERVER_IP, URL_CITY + code);
		WBHttpRestClient.get(url, new RestResponseHandler(callback) {
			@Override
			protected Object parse(String body) throws Exception {
				Region region = JsonUtil.fromJson(body, Region.class);
				// Sets the requested code as the id, so createOrUpdate inserts or replaces that
				// city's row rather than one keyed by whatever the body carried.
				region.setCode(code);
				getDao().createOrUpdate(region);
				return region;
			}
		});
	}

	/** Fills the Region table from the city list in assets. */
	public void loadCitiesToDB() {
		try {
			InputStream in = WaybookApp.getInstance().getAssets().open(CITY_LIST_ASSET);
			// The \A delimiter matches only at the start of the input, so next() returns the whole
			// stream as one token.
			String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			in.close();
			List<Region> cities = JsonUtil.fromJson(json, new TypeToken<List<Region>>() {
			}.getType());
			Dao<Region, Integer> dao = getDao();
			// createOrUpdate replaces the row with the same code, so loading again does not
			// duplicate cities.
			for (Region city : cities)
				dao.createOrUpdate(city);
		} catch (Exception e) {
			// Every failure, from a missing asset to a parse or database error, is rethrown
			// unchecked instead of leaving the table partly filled without notice.
			throw new RuntimeException("can't load the city list", e);
		}
	}
}
