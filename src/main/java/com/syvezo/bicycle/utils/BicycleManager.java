/*
 * Process-wide singleton that holds the station the UI selected and makes the network calls to the
 * selected city's server. queryBicycleStatus hands the parsed station to the caller's callback.
 * Creating a favourite posts to the server, then stores the server's record locally with the login
 * user's id. Deleting one finds the record locally first, deletes it on the server by its id, then
 * removes the local rows. All favourite calls need a login user, because they read its id.
 */
package com.syvezo.bicycle.utils;

import com.j256.ormlite.dao.Dao;
import com.syvezo.bicycle.model.BicycleFavorite;
import com.syvezo.bicycle.model.BicycleStation;
import com.syvezo.common.net.http.RestResponseHandler;
import com.syvezo.common.net.http.WBHttpRestClient;
import com.syvezo.common.utils.AsyncCallbackHandler;
import com.syvezo.common.utils.CityManager;
import com.syvezo.common.utils.DatabaseHelper;
import com.syvezo.common.utils.JsonUtil;
import com.syvezo.user.utils.UserManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The selected bicycle station, its live status from the city's server, and the login user's
 * favourite stations, kept on the server and mirrored in the database.
 */
public class BicycleManager {
	/** GET → the station with its current lastNumber, freeNumber and updateTime. */
	public static final String URL_STATUS = "bicycle/stations/%s/status";
	/** POST {stationNumber, stationName} → the session user's new favourite; DELETE …/{id}. */
	public static final String URL_FAVORITES = "bicycle/favorites";

	/**
	 * Created lazily on the first getInstance; the selected station lasts as long as the process.
	 */
	private static BicycleManager sInstance;
	private BicycleStation mSelectedStation;

	public static BicycleManager getInstance() {
		if (sInstance == null) {
			sInstance = new BicycleManager();
		}
		return sInstance;
	}

	/**
	 * Relative paths are resolved against the selected city's server at call time, so switching
	 * city changes where later calls go.
	 */
	private static String url(String relative) {
		return WBHttpRestClient.getAbsoluteUrl(CityManager.getInstance().getLocalServer(), relative);
	}

	private static Dao<BicycleFavorite, Integer> getFavoriteDao() throws SQLException {
		return DatabaseHelper.getInstance().getDao(BicycleFavorite.class);
	}

	public BicycleStation getSelectedStation() {
		return mSelectedStation;
	}

	public void setSelectedStation(BicycleStation station) {
		mSelectedStation = station;
	}

	public void queryBicycleStatus(String stationNumber, AsyncCallbackHandler callback) {
		// For example, station number 0012 gives bicycle/stations/0012/status.
		WBHttpRestClient.get(url(String.format(URL_STATUS, stationNumber)), new RestResponseHandler(callback) {
			@Override
			protected Object parse(String body) throws Exception {
				return JsonUtil.fromJson(body, BicycleStation.class);
			}
		});
	}

	/** The login user's favourites of this station in the database. */
	public List<BicycleFavorite> getBicycleFavoriteFromDB(BicycleStation station) {
		try {
			// The map is an AND of equality conditions on both columns.
			Map<String, Object> where = new HashMap<String, Object>();
			where.put(BicycleFavorite.FIELD_USER_ID, UserManager.getInstance().getLoginUser().getId());
			where.put(BicycleFavorite.FIELD_STATION_NUMBER, station.getStationNumber());
			return getFavoriteDao().queryForFieldValuesArgs(where);
		} catch (SQLException e) {
			// A read failure is printed and treated as no favourites, which deleteBicycleFavorite
			// then reports as success.
			e.printStackTrace();
			return new ArrayList<BicycleFavorite>();
		}
	}

	public void createBicycleFavorite(BicycleStation station, AsyncCallbackHandler callback) {
		// Only the number and name are sent; id and userId stay null until the server answers.
		BicycleFavorite favorite = new BicycleFavorite();
		favorite.setStationNumber(station.getStationNumber());
		favorite.setStationName(station.getStationName());
		WBHttpRestClient.post(url(URL_FAVORITES), favorite, new RestResponseHandler(callback) {
			@Override
			protected Object parse(String body) throws Exception {
				BicycleFavorite created = JsonUtil.fromJson(body, BicycleFavorite.class);
				// userId is set from the login user before saving, so the lookup by user finds the
				// row. createOrUpdate, keyed by the server id, overwrites a repeated answer
				// instead of adding a copy.
				created.setUserId(UserManager.getInstance().getLoginUser().getId());
				getFavoriteDao().createOrUpdate(created);
				return created;
			}
		});
	}

	/** Deletes the user's favourite of this station on the server, then its local records. */
	public void deleteBicycleFavorite(BicycleStation station, final AsyncCallbackHandler callback) {
		final List<BicycleFavorite> favorites = getBicycleFavoriteFromDB(station);
		// With nothing stored locally, the callback gets success at once, on the caller's thread,
		// with request code 0 and null data, and no request is sent.
		if (favorites.isEmpty()) {
			callback.onSuccess(0, null);
			return;
		}
		// Only the first match's id goes to the server, but after success every local match is
		// deleted.
		final BicycleFavorite favorite = favorites.get(0);
		WBHttpRestClient.delete(url(URL_FAVORITES + "/" + favorite.getId()), new RestResponseHandler(callback) {
			@Override
			protected Object parse(String body) throws Exception {
				// Local rows are removed only here, while the server's answer is handled.
				getFavoriteDao().delete(favorites);
				return favorite;
			}
		});
	}
}
