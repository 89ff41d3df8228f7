package com.syvezo.common.utils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.syvezo.common.WaybookApp;

/**
 * Drives the location client and keeps its last fix; listeners get every fix it reports.
 */
public class LocationManager {
	private static LocationManager sInstance;

	private final LocationClient mClient;
	private BDLocation mLastLocation;

	public static LocationManager getInstance() {
		if (sInstance == null) {
			sInstance = new LocationManager();
		}
		return sInstance;
	}

	private LocationManager() {
		mClient = new LocationClient(WaybookApp.getInstance());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		mClient.setLocOption(option);
		mClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null)
					mLastLocation = location;
			}

			@Override
			public void onReceivePoi(BDLocation poiLocation) {
			}
		});
	}

	public void start() {
		mClient.start();
	}

	public void stop() {
		mClient.stop();
	}

	public void requestLocation() {
		mClient.requestLocation();
	}

	public BDLocation getLastKnownLocation() {
		return mLastLocation;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mClient.registerLocationListener(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mClient.unRegisterLocationListener(listener);
	}
}
