/*
 * Builds JNNewBusActivity and checks its four tabs. Each tab's tag equals its label, its indicator
 * shows that label, and its content is the matching fragment container. It also checks that the
 * first tab starts selected and that selecting index 2 moves to the favourites tab.
 */
package com.syvezo.bus.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;
import android.widget.TextView;

import com.syvezo.bus.R;
import com.syvezo.common.AppRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class JNNewBusActivityTest {
	@Rule
	public AppRule app = new AppRule();

	@Test
	public void eachTabShowsItsLabelAndPartAndTheTabsSwitch() {
		JNNewBusActivity a = Robolectric.buildActivity(JNNewBusActivity.class).setup().get();
		TabHost tabs = (TabHost) a.findViewById(R.id.tabhost);
		String[] labels = { "线路查询", "站点查询", "我的收藏", "更多" };
		int[] parts = { R.id.bus_line_fragment, R.id.bus_station_fragment, R.id.bus_store_fragment,
				R.id.bus_more_fragment };
		for (int i = 0; i < labels.length; i++) {
			// Tabs are looked up by tag, which is the label text itself.
			ShadowTabHost.ShadowTabSpec spec = shadowOf(shadowOf(tabs).getSpecByTag(labels[i]));
			assertEquals(labels[i], ((TextView) spec.getIndicatorAsView().findViewById(R.id.tab_label)).getText()
					.toString());
			assertEquals(parts[i], spec.getContentViewId());
		}
		assertEquals("线路查询", tabs.getCurrentTabTag());
		tabs.setCurrentTab(2);
		assertEquals("我的收藏", tabs.getCurrentTabTag());
	}
}
