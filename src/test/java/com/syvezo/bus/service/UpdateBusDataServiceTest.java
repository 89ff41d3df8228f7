package com.syvezo.bus.service;

import static org.junit.Assert.assertEquals;

import com.j256.ormlite.dao.Dao;
import com.syvezo.bus.model.BusFavorite;
import com.syvezo.bus.model.BusLine;
import com.syvezo.bus.model.BusStation;
import com.syvezo.common.AppRule;
import com.syvezo.common.WaybookApp;
import com.syvezo.common.utils.AsyncCallbackHandler;
import com.syvezo.common.utils.DatabaseHelper;
import com.syvezo.common.utils.PreferencesHelper;
import com.syvezo.user.utils.UserManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateBusDataServiceTest {
	@Rule
	public AppRule app = new AppRule();

	@Test
	public void lineAndFavouriteSyncsFillTheirTables() throws Exception {
		PreferencesHelper.getInstance().updateCity(370800); // a city without a token
		DatabaseHelper db = DatabaseHelper.getInstance();
		Dao<BusLine, Integer> lines = db.getDao(BusLine.class);
		Dao<BusStation, Integer> stations = db.getDao(BusStation.class);
		Dao<BusFavorite, Integer> favorites = db.getDao(BusFavorite.class);
		AppRule.inBackground(() -> {
			UpdateBusDataService.updateBusLineInfo(WaybookApp.getInstance());
			UserManager.getInstance().login("zhangsan", "123456", new AsyncCallbackHandler() {
				public void onSuccess(int code, Object data) {
				}

				public void onFailure(int code, String message) {
				}
			});
			UpdateBusDataService.updateBusFavorite(WaybookApp.getInstance());
		});
		List<BusLine> all = lines.queryForAll();
		assertEquals(1, all.size());
		assertEquals(Integer.valueOf(370800), all.get(0).getCityCode());
		assertEquals("济宁站", all.get(0).getStations().get(0).getStationName());
		assertEquals(2, stations.countOf());
		List<BusFavorite> mine = favorites.queryForAll();
		assertEquals(2, mine.size());
		assertEquals(Integer.valueOf(1), mine.get(0).getUserId());
		assertEquals("K5", favorites.queryForId(1).getLineName());
	}
}
