// Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient). The device's
// positioning is played by a setting: the system property "location.fix" ("lat,lng[,radius]"),
// else a point in eastern Jinan (36.6512, 117.1201). Started, it reports that fix to its listeners on
// the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private BDLocation mLast;
	private boolean mStarted;

	private final Runnable mReport = new Runnable() {
		@Override
		public void run() {
			mLast = readFix();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners))
				l.onReceiveLocation(mLast);
		}
	};

	/**
	 * The context is ignored here; the SDK's client uses it to reach its location service.
	 */
	public LocationClient(Context context) {
	}

	static BDLocation readFix() {
		BDLocation loc = new BDLocation();
		loc.setLatitude(36.6512);
		loc.setLongitude(117.1201);
		loc.setRadius(30f);
		String fix = System.getProperty("location.fix");
		if (fix != null) {
			String[] parts = fix.split(",");
			loc.setLatitude(Double.parseDouble(parts[0].trim()));
			loc.setLongitude(Double.parseDouble(parts[1].trim()));
			if (parts.length > 2)
				loc.setRadius(Float.parseFloat(parts[2].trim()));
		}
		return loc;
	}

	public void registerLocationListener(BDLocationListener listener) { mListeners.add(listener); }

	public void unRegisterLocationListener(BDLocationListener listener) { mListeners.remove(listener); }

	public void start() {
		if (!mStarted) {
			mStarted = true;
			mHandler.post(mReport);
		}
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mReport);
	}

	public BDLocation getLastKnownLocation() { return mLast; }
}
