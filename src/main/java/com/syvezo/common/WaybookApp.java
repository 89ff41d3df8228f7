/*
 * Sets up process-wide state once when the app starts, and stops locating and closes the database
 * on terminate.
 */
package com.syvezo.common;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.syvezo.common.utils.CityManager;
import com.syvezo.common.utils.DatabaseHelper;
import com.syvezo.common.utils.LocationManager;
import com.syvezo.common.utils.PreferencesHelper;
import com.syvezo.user.utils.UserManager;

/**
 * The application: creates the singletons and the image loader.
 */
public class WaybookApp extends Application {
	private static WaybookApp sInstance;

	public static WaybookApp getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line has run.
		sInstance = this;

		// The image loader must be initialised before any view loads images through it.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		PreferencesHelper.getInstance();
		CityManager.getInstance();
		UserManager.getInstance();
		// The singletons are created here instead of on first use, and location updates start with
		// the app.
		LocationManager.getInstance().start();
	}

	/**
	 * Also called by the main screens on exit: stops locating and closes the database.
	 */
	@Override
	public void onTerminate() {
		LocationManager.getInstance().stop();
		DatabaseHelper.getInstance().close();
		super.onTerminate();
	}
}
