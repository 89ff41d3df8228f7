/*
 * Two blocking calls to the selected city's server. updateAllAdverts parses the answer inside the
 * response handler and replaces the whole advert_info table with it, and AdvertPagerAdapter later
 * reads that table. uploadDeviceInfo posts a map that describes this device and includes the
 * advert token held by AdvertTokenService.
 */
package com.syvezo.advert.service;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.syvezo.advert.model.AdvertInfo;
import com.syvezo.common.net.http.RestResponseHandler;
import com.syvezo.common.net.http.WBHttpRestClient;
import com.syvezo.common.utils.CityManager;
import com.syvezo.common.utils.DatabaseHelper;
import com.syvezo.common.utils.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Start-up advert syncs, run synchronously on the caller's thread: GET adverts?city=code → the
 * city's adverts (replacing the table); POST device {deviceId, model, os, city, token} registers
 * this device.
 */
public class UpdateAdvertDataService {
	public static final String URL_ADVERTS = "adverts?city=";
	public static final String URL_DEVICE = "device";

	public static void updateAllAdverts(Context context) {
		CityManager cityMan = CityManager.getInstance();
		String url = WBHttpRestClient.getAbsoluteUrl(cityMan.getLocalServer(),
				URL_ADVERTS + cityMan.getSelectedCityCode());
		// A null callback: the result is stored in the database and no caller is notified.
		WBHttpRestClient.syncGet(url, new RestResponseHandler(null) {
			@Override
			protected Object parse(String body) throws Exception {
				List<AdvertInfo> adverts = JsonUtil.fromJson(body,
						new TypeToken<List<AdvertInfo>>() {
						}.getType());
				DatabaseHelper db = DatabaseHelper.getInstance();
				Dao<AdvertInfo, Integer> dao = db.getDao(AdvertInfo.class);
				// The table is cleared only after the JSON has parsed, so a body that fails to
				// parse leaves the old adverts in place.
				TableUtils.clearTable(db.getConnectionSource(), AdvertInfo.class);
				for (AdvertInfo advert : adverts)
					dao.create(advert);
				return adverts;
			}
		});
	}

	public static void uploadDeviceInfo(Context context) {
		CityManager cityMan = CityManager.getInstance();
		Map<String, Object> device = new HashMap<String, Object>();
		// The platform's ANDROID_ID string serves as the deviceId.
		device.put("deviceId", Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID));
		device.put("model", Build.MODEL);
		// For example, release 4.4 gives os "android-4.4".
		device.put("os", "android-" + Build.VERSION.RELEASE);
		device.put("city", cityMan.getSelectedCityCode());
		// Read at call time; if AdvertTokenService has not yet succeeded, the token sent is null.
		device.put("token", AdvertTokenService.getToken());
		String url = WBHttpRestClient.getAbsoluteUrl(cityMan.getLocalServer(), URL_DEVICE);
		WBHttpRestClient.syncPost(url, device, new RestResponseHandler(null));
	}
}
