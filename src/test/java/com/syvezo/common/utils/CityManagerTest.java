/*
 * Checks that CityManager replaces the stored local server with the one the central server gives
 * for the selected city. When the city is unknown, it falls back to the common client's default
 * server. update runs updateLocalServer off the main thread and turns the callback into "ok" or
 * "code message".
 */
package com.syvezo.common.utils;

import static org.junit.Assert.assertEquals;

import com.j256.ormlite.dao.Dao;
import com.syvezo.common.AppRule;
import com.syvezo.common.model.Region;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class CityManagerTest {
	@Rule
	public AppRule app = new AppRule();

	private static String update() throws Exception {
		final String[] result = new String[1];
		AppRule.inBackground(() -> CityManager.getInstance().updateLocalServer(new AsyncCallbackHandler() {
			public void onSuccess(int code, Object data) {
				result[0] = "ok";
			}

			public void onFailure(int code, String message) {
				result[0] = code + " " + message;
			}
		}));
		// Read after inBackground returns, which assumes the callback has run by then; it stays
		// null if neither callback fires.
		return result[0];
	}

	@Test
	public void localServerComesFromTheCenterServerForTheSelectedCity() throws Exception {
		CityManager cityMan = CityManager.getInstance();
		Dao<Region, Integer> regions = DatabaseHelper.getInstance().getDao(Region.class);
		// Overwrites the seeded city row, so the first checks read a known old server and the
		// selected city's name.
		regions.update(JsonUtil.fromJson("{code: 370100, name: '济南', server: 'old.example', useToken: true}",
				Region.class));
		assertEquals("old.example", cityMan.getLocalServer());
		assertEquals("济南", cityMan.getSelectedCity());

		assertEquals("ok", update());
		// The lookup asks for the selected city by its code in the path.
		assertEquals("city/370100", StandIns.rest().last("city/").path);
		assertEquals("www.transit-service.example", cityMan.getLocalServer());

		// A city code the server does not know; the expected failure is 404 with the server's
		// message.
		PreferencesHelper.getInstance().updateCity(999999);
		assertEquals("404 unknown city", update());
		assertEquals(com.syvezo.common.net.http.WBHttpRestClient.DEFAULT_SERVER_IP, cityMan.getLocalServer());
	}
}
