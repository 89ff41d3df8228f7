package com.syvezo.advert.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;
import com.syvezo.advert.model.AdvertInfo;
import com.syvezo.common.AppRule;
import com.syvezo.common.WaybookApp;
import com.syvezo.common.utils.DatabaseHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.CommonRoutes;

@RunWith(RobolectricTestRunner.class)
public class UpdateAdvertDataServiceTest {
	@Rule
	public AppRule app = new AppRule();

	@Test
	public void advertSyncFillsTheTableAndDeviceUploadCarriesTheAdvertToken() throws Exception {
		Robolectric.buildService(AdvertTokenService.class).create().startCommand(0, 1);
		AppRule.idleUntil(() -> AdvertTokenService.getToken() != null);
		AppRule.inBackground(() -> {
			UpdateAdvertDataService.updateAllAdverts(WaybookApp.getInstance());
			UpdateAdvertDataService.uploadDeviceInfo(WaybookApp.getInstance());
		});
		Dao<AdvertInfo, Integer> dao = DatabaseHelper.getInstance().getDao(AdvertInfo.class);
		List<AdvertInfo> home = dao.queryForEq(AdvertInfo.FIELD_LEVEL, "level-20");
		assertEquals(2, home.size());
		assertEquals("http://www.transit-service.example/server-ue2/rest/adverts/1/image",
				dao.queryForId(1).getImageUrl());
		List<JsonObject> devices = CommonRoutes.devices();
		assertEquals(1, devices.size());
		assertEquals(370100, devices.get(0).get("city").getAsInt());
		assertEquals(AdvertTokenService.getToken(), devices.get(0).get("token").getAsString());
		assertNotNull(devices.get(0).get("model"));
	}
}
