/*
 * Runs the splash screen InitActivity against local test servers. It checks which requests the
 * splash makes and in which order, what it stores, and which screen it opens next. runSplash plays
 * the host's part: it binds the REST token service, runs the advert token service the splash
 * starts, then idles the main looper until the splash starts an activity. paths reads the REST
 * server's request log, so the ordering checks compare positions in that log.
 */
package com.syvezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.syvezo.advert.model.AdvertInfo;
import com.syvezo.advert.service.AdvertTokenService;
import com.syvezo.bus.model.BusFavorite;
import com.syvezo.bus.model.BusLine;
import com.syvezo.bus.model.BusStation;
import com.syvezo.common.AppRule;
import com.syvezo.common.service.RestTokenService;
import com.syvezo.common.utils.DatabaseHelper;
import com.syvezo.common.utils.PreferencesHelper;
import com.syvezo.user.activity.LoginActivity;
import com.syvezo.user.utils.UserManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

import standin.CommonRoutes;
import standin.RestServer;
import standin.StandIns;

/** The splash's start-up steps against the stand-in servers, and the screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {
	@Rule
	public AppRule app = new AppRule();

	/** When set, the host connects the bound token service only after the splash's token poll began. */
	private boolean lateBinding;

	/**
	 * Plays the host: connects the bound token service, runs the advert token service the splash
	 * starts and the splash until it opens a screen. The advert token comes before the REST token
	 * (the splash waits for that one only), so the device upload can carry it.
	 */
	private Intent runSplash() throws Exception {
		// The shadow application answers bindService for RestTokenService with that service's own
		// binder, so the splash talks to a real service instance.
		ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
		ServiceController<RestTokenService> tokens = Robolectric.buildService(RestTokenService.class);
		host.setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), RestTokenService.class),
				tokens.get().onBind(null));
		// With late binding, bindService no longer calls onServiceConnected straight away, which
		// lets the splash begin its token poll before the connection arrives.
		host.setBindServiceCallsOnServiceConnectedDirectly(!lateBinding);
		InitActivity splash = Robolectric.buildActivity(InitActivity.class).create().get();
		if (lateBinding) {
			// Waits for the city request as a sign that the splash's start-up work is running,
			// then waits a further 700 ms before the looper is idled below.
			while (!paths().contains("city/370100"))
				Thread.sleep(20);
			Thread.sleep(700); // the splash's token poll has begun
		}
		// Robolectric does not run started services by itself, so the advert token service the
		// splash started is created and given a first start command by hand.
		for (Intent started : host.getAllStartedServices())
			if (started.getComponent().getClassName().equals(AdvertTokenService.class.getName()))
				Robolectric.buildService(AdvertTokenService.class, started).create().startCommand(0, 1);
		// The advert token must exist before the REST token service is created, so that the device
		// upload that follows can carry it, as the first test checks.
		AppRule.idleUntil(() -> AdvertTokenService.getToken() != null);
		tokens.create();
		Intent next = null;
		// The splash's work reaches the main looper from other threads over time. The loop
		// therefore idles the looper every 100 ms for up to 20 s, and next stays null if no screen
		// opens in that time.
		long end = System.currentTimeMillis() + 20000;
		while (next == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash).getNextStartedActivity();
			Thread.sleep(100);
		}
		assertTrue(splash.isFinishing());
		return next;
	}

	private static List<String> paths() {
		List<String> paths = new ArrayList<String>();
		for (RestServer.Request r : StandIns.rest().requests())
			paths.add(r.path.replace(RestServer.REST, ""));
		return paths;
	}

	/** Starts of the token service; the host records the splash's bindService as one too. */
	private static int tokenServiceStarts() {
		int starts = 0;
		Intent service;
		// getNextStartedService removes each intent it returns, so draining it empties the host's
		// record and the count can be taken only once per test.
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			if (service.getComponent().getClassName().equals(RestTokenService.class.getName()))
				starts++;
		return starts;
	}

	@Test
	public void loggedOutInTokenCityGetsTokenThenDataAndOpensLogin() throws Exception {
		Intent next = runSplash();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		List<String> paths = paths();
		// The message prints the whole request log when the order check fails.
		assertTrue(paths.toString(), paths.indexOf("city/370100") < paths.indexOf("bus/lines"));
		// The splash's bind counts as one start, so 2 here means one explicit start in this city.
		// The auto-login test's city sees only the bind.
		assertEquals(2, tokenServiceStarts());
		assertTrue(paths.indexOf("bus/lines") < paths.indexOf("adverts"));
		assertTrue(paths.indexOf("adverts") < paths.indexOf("device"));
		// Logged out, the splash never logs in and never fetches favourites.
		assertTrue(paths.toString(), !paths.contains("user/login") && !paths.contains("bus/favorites"));
		DatabaseHelper db = DatabaseHelper.getInstance();
		assertTrue(db.getDao(BusLine.class).countOf() > 0);
		assertEquals(6, db.getDao(BusStation.class).countOf()); // a station on several lines is stored once
		assertEquals(2, db.getDao(AdvertInfo.class).countOf());
		assertEquals(1, CommonRoutes.devices().size());
		// The single device upload carries the advert token obtained earlier.
		assertEquals(AdvertTokenService.getToken(), CommonRoutes.devices().get(0).get("token").getAsString());
		assertNotNull(PreferencesHelper.getInstance().getQlwbNewsInfo());
	}

	@Test
	public void tokenServiceBoundAfterThePollBeganStillGetsTheData() throws Exception {
		lateBinding = true;
		runSplash();
		// Even when the binding arrives after the poll began, the line data is still fetched.
		assertTrue(paths().toString(), paths().contains("bus/lines"));
	}

	@Test
	public void autoLoginInPlainCitySyncsFavouritesAndOpensMain() throws Exception {
		PreferencesHelper pref = PreferencesHelper.getInstance();
		// City 370800, unlike the default 370100, leads to a single token-service start, the bind
		// alone.
		pref.updateCity(370800);
		pref.updateAutoLogin(true);
		pref.updateUsername("zhangsan");
		pref.updatePassword("123456");
		Intent next = runSplash();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(UserManager.getInstance().isLogin());
		List<String> paths = paths();
		assertEquals(1, tokenServiceStarts());
		// Auto-login comes before the favourites sync, and both stored favourites end up in the
		// database.
		assertTrue(paths.indexOf("user/login") < paths.indexOf("bus/favorites"));
		assertEquals(2, DatabaseHelper.getInstance().getDao(BusFavorite.class).countOf());
	}

	@Test
	public void failedAutoLoginOpensLogin() throws Exception {
		PreferencesHelper pref = PreferencesHelper.getInstance();
		pref.updateAutoLogin(true);
		pref.updateUsername("zhangsan");
		// A wrong password makes the auto-login fail, so no user is kept and the login screen
		// opens instead of the main one.
		pref.updatePassword("wrong");
		Intent next = runSplash();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertNull(UserManager.getInstance().getLoginUser());
	}
}
