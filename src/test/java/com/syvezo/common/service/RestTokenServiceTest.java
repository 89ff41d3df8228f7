package com.syvezo.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.j256.ormlite.dao.Dao;
import com.syvezo.bus.model.BusLine;
import com.syvezo.bus.model.BusStation;
import com.syvezo.bus.service.UpdateBusDataService;
import com.syvezo.common.AppRule;
import com.syvezo.common.WaybookApp;
import com.syvezo.common.utils.CityManager;
import com.syvezo.common.utils.DatabaseHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestTokenServiceTest {
	@Rule
	public AppRule app = new AppRule();

	@Test
	public void getsATokenForACityThatUsesOneAndTheBusLineSyncNeedsIt() throws Exception {
		assertTrue(CityManager.getInstance().isUseToken());
		Dao<BusLine, Integer> lines = DatabaseHelper.getInstance().getDao(BusLine.class);
		Dao<BusStation, Integer> stations = DatabaseHelper.getInstance().getDao(BusStation.class);
		AppRule.inBackground(() -> UpdateBusDataService.updateBusLineInfo(WaybookApp.getInstance()));
		assertEquals(0, lines.countOf()); // refused without a token

		final RestTokenService service = Robolectric.buildService(RestTokenService.class).create().get();
		AppRule.idleUntil(service::isTokenValid);

		AppRule.inBackground(() -> UpdateBusDataService.updateBusLineInfo(WaybookApp.getInstance()));
		assertEquals(4, lines.countOf());
		assertEquals(6, stations.countOf()); // a station on several lines is stored once
	}
}
