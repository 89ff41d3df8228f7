/*
 * Started service that sends one asynchronous GET to the selected city's server and keeps the
 * token from the JSON answer in a static field for later reads, such as the device upload in
 * UpdateAdvertDataService. It stops itself when either the answer or a failure arrives.
 */
package com.syvezo.advert.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.syvezo.common.net.http.RestResponseHandler;
import com.syvezo.common.net.http.WBHttpRestClient;
import com.syvezo.common.utils.AsyncCallbackHandler;
import com.syvezo.common.utils.CityManager;
import com.syvezo.common.utils.JsonUtil;

import java.util.Map;

/**
 * Gets the advert token (GET advert/token → {"token": ...}) that the advert calls carry, then
 * stops.
 */
public class AdvertTokenService extends Service {
	public static final String URL_ADVERT_TOKEN = "advert/token";

	/**
	 * volatile because the response callback writes it and any later caller of getToken reads it;
	 * it stays null until a request succeeds.
	 */
	private static volatile String sToken;

	public static String getToken() {
		return sToken;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		String url = WBHttpRestClient.getAbsoluteUrl(CityManager.getInstance().getLocalServer(),
				URL_ADVERT_TOKEN);
		WBHttpRestClient.get(url, new RestResponseHandler(new AsyncCallbackHandler() {
			@Override
			public void onSuccess(int requestCode, Object data) {
				sToken = (String) ((Map<?, ?>) data).get("token");
				// stopSelf with this start's id stops the service only if no later start has
				// arrived in the meantime.
				stopSelf(startId);
			}

			@Override
			public void onFailure(int code, String message) {
				stopSelf(startId);
			}
		}) {
			@Override
			protected Object parse(String body) {
				return JsonUtil.fromJson(body, Map.class);
			}
		});
		// If the process is killed, the service is not restarted to retry.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Start-only service; binding is not offered.
		return null;
	}
}
