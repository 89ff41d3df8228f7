/*
 * A service that can be both bound and started, keeping one token: it asks for one when created,
 * and again on a start when the current token is missing or expired. The reply sets the token on
 * both REST clients before this service records it.
 */
package com.syvezo.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.syvezo.common.net.http.RestResponseHandler;
import com.syvezo.common.net.http.WBHttpRestClient;
import com.syvezo.common.utils.AsyncCallbackHandler;
import com.syvezo.common.utils.CityManager;
import com.syvezo.common.utils.JsonUtil;
import com.syvezo.user.rest.UserRestClient;

import java.util.Map;

/**
 * Gets a token for the selected city from its server (GET token?city=code, answer
 * {"token":..., "expiresIn": seconds}) and sets it on both REST clients.
 */
public class RestTokenService extends Service {
	public static final String URL_TOKEN = "token?city=";

	public class RestTokenBinder extends Binder {
		public RestTokenService getService() {
			return RestTokenService.this;
		}
	}

	private final IBinder mBinder = new RestTokenBinder();
	private volatile String mToken;
	/**
	 * Both fields are volatile, so isTokenValid on any thread sees the latest reply.
	 */
	private volatile long mExpireAt;

	@Override
	public void onCreate() {
		super.onCreate();
		requestToken();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!isTokenValid())
			requestToken();
		// Not sticky: if the process is killed, the system does not restart the service.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public boolean isTokenValid() {
		return mToken != null && System.currentTimeMillis() < mExpireAt;
	}

	private void requestToken() {
		CityManager cityMan = CityManager.getInstance();
		String url = WBHttpRestClient.getAbsoluteUrl(cityMan.getLocalServer(),
				URL_TOKEN + cityMan.getSelectedCityCode());
		WBHttpRestClient.get(url, new RestResponseHandler(new AsyncCallbackHandler() {
			@Override
			public void onSuccess(int requestCode, Object data) {
				Map<?, ?> reply = (Map<?, ?>) data;
				String token = (String) reply.get("token");
				// Gson reads JSON numbers in a Map as Double, hence the cast to Number; expiresIn
				// 3600 sets the expiry 3,600,000 ms from now.
				long expiresIn = ((Number) reply.get("expiresIn")).longValue();
				WBHttpRestClient.setToken(token);
				UserRestClient.setToken(token);
				mExpireAt = System.currentTimeMillis() + expiresIn * 1000;
				// The token is written last, so a thread that sees the new token also sees its
				// expiry.
				mToken = token;
			}

			// A failed request leaves the old token and expiry as they were; a later start asks
			// again if the token is invalid.
			@Override
			public void onFailure(int code, String message) {
			}
		}) {
			@Override
			protected Object parse(String body) {
				return JsonUtil.fromJson(body, Map.class);
			}
		});
	}
}
