/*
 * Test helper that fills the database with the selected city's bus lines and stations, the same
 * way start-up does. It waits until RestTokenService holds a valid token, then runs
 * UpdateBusDataService.updateBusLineInfo on a thread without a Looper and waits for it to finish.
 * Bus screens that read lines from the database call this first.
 */
package com.syvezo.bus;

import com.syvezo.bus.service.UpdateBusDataService;
import com.syvezo.common.AppRule;
import com.syvezo.common.WaybookApp;
import com.syvezo.common.service.RestTokenService;

import org.robolectric.Robolectric;

/** Test support: the selected city's lines and stations synced into the database, as at start-up. */
public class BusData {
	public static void sync() throws Exception {
		final RestTokenService tokens = Robolectric.setupService(RestTokenService.class);
		AppRule.idleUntil(tokens::isTokenValid);
		AppRule.inBackground(() -> UpdateBusDataService.updateBusLineInfo(WaybookApp.getInstance()));
	}
}
