/*
 * Holds one LocationClient built on the application context and passes start, stop, the last fix
 * and listener registration straight through to it. The instance is static and the client keeps
 * every listener registered with it, so a listener an activity registers stays reachable until it
 * is unregistered.
 */
package com.syvezo.common.utils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.syvezo.common.WaybookApp;

/**
 * Drives the location client; listeners get every fix it reports.
 */
public class LocationManager {
	private static LocationManager sInstance;

	private final LocationClient mClient;

	public static LocationManager getInstance() {
		if (sInstance == null) {
			sInstance = new LocationManager();
		}
		return sInstance;
	}

	private LocationManager() {
		// Uses the application context rather than an activity's, because the client lives as long
		// as the static instance.
		mClient = new LocationClient(WaybookApp.getInstance());
	}

	public void start() {
		mClient.start();
	}

	public void stop() {
		mClient.stop();
	}

	public BDLocation getLastKnownLocation() {
		return mClient.getLastKnownLocation();
	}

	public void registerLocationListener(BDLocationListener listener) {
		mClient.registerLocationListener(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mClient.unRegisterLocationListener(listener);
	}
}
