package com.syvezo.common.utils;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import com.syvezo.common.AppRule;
import com.syvezo.common.R;
import com.syvezo.common.WaybookApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesHelperTest {
	@Rule
	public AppRule app = new AppRule();

	@Test
	public void busDefaultsComeFromTheIntegers() {
		Resources res = WaybookApp.getInstance().getResources();
		PreferencesHelper pref = PreferencesHelper.getInstance();
		assertEquals(res.getInteger(R.integer.bus_default_notify_type), pref.getBusNotifyType());
		assertEquals(2, pref.getBusNotifyStation());
		assertEquals(500, pref.getBusNotifyDistance());
		assertEquals(180, pref.getBusNotifyTime());
		assertEquals(10, pref.getBusRefreshRate());
		// the city too: Jinan until one is chosen
		assertEquals(370100, CityManager.getInstance().getSelectedCityCode());
	}
}
