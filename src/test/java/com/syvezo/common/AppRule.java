/*
 * JUnit rule shared by the app's Robolectric tests. Before each test it starts the StandIns
 * servers and resets their data. After each test it closes the database helper, destroys the image
 * loader and nulls the listed static singletons, so no state or Application object carries over
 * into the next test. It also gives tests helpers: wait on the main looper for a condition, run
 * code on a thread without a Looper, log in the seed user, and read a TextView's text.
 */
package com.syvezo.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvezo.common.utils.AsyncCallbackHandler;
import com.syvezo.common.utils.DatabaseHelper;
import com.syvezo.user.utils.UserManager;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.StandIns;

/**
 * Shared test support: starts the stand-in servers (fresh seed data each test) and, after the
 * test, drops the app's singletons and the image loader, which otherwise keep the previous
 * test's Application.
 * Use as {@code @Rule public AppRule app = new AppRule();}. Add a singleton here as "class#field".
 */
public class AppRule extends ExternalResource {
	/**
	 * Each entry is "fully.qualified.Class#staticField"; a class or field that cannot be found
	 * makes resetSingletons throw IllegalStateException naming the entry.
	 */
	public static final String[] SINGLETONS = {
			"com.syvezo.common.utils.PreferencesHelper#mManager",
			"com.syvezo.common.utils.CityManager#sInstance",
			"com.syvezo.common.utils.LocationManager#sInstance",
			"com.syvezo.user.utils.UserManager#sInstance",
			"com.syvezo.advert.service.AdvertTokenService#sToken",
			"com.syvezo.bus.utils.BusManager#sInstance",
			"com.syvezo.bicycle.utils.BicycleManager#sInstance",
	};

	@Override
	protected void before() {
		// start comes before reset, so the reset acts on running servers and every test begins
		// from the same seed data.
		StandIns.start();
		StandIns.reset();
	}

	@Override
	protected void after() {
		DatabaseHelper.getInstance().close();
		ImageLoader.getInstance().destroy();
		// Singletons are cleared last, after the database and image loader have been shut down.
		resetSingletons();
	}

	public static void resetSingletons() {
		for (String entry : SINGLETONS) {
			String[] parts = entry.split("#");
			try {
				Field f = Class.forName(parts[0]).getDeclaredField(parts[1]);
				f.setAccessible(true);
				// The fields are static, so the receiver is null; the second null is the value
				// written.
				f.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(entry, e);
			}
		}
	}

	/** Runs the main looper's due tasks until the condition holds (loopj replies arrive there). */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		// The deadline is 10 seconds of wall-clock time, checked before each round.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			// Each round runs the main looper's due tasks, then sleeps 20 ms so background threads
			// can post their replies.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Runs the code on a thread without a Looper, as the splash's background steps run. */
	public static void inBackground(final Runnable code) throws Exception {
		// A one-slot array carries anything thrown on the worker thread back to the caller, where
		// it becomes an AssertionError.
		final Throwable[] error = new Throwable[1];
		Thread t = new Thread(() -> {
			try {
				code.run();
			} catch (Throwable e) {
				error[0] = e;
			}
		});
		t.start();
		// Waits up to 30 seconds for the worker thread.
		t.join(30000);
		if (error[0] != null)
			throw new AssertionError(error[0]);
	}

	/** Logs the seed user zhangsan in with this password, as the splash does; true when logged in. */
	public static boolean login(String password) throws Exception {
		inBackground(() -> UserManager.getInstance().login("zhangsan", password, new AsyncCallbackHandler() {
			public void onSuccess(int code, Object data) {
			}

			public void onFailure(int code, String message) {
			}
		}));
		// Read after the worker thread has been joined; the callbacks are empty, so isLogin is the
		// only result.
		return UserManager.getInstance().isLogin();
	}

	/** The text of the activity's TextView with this id. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
