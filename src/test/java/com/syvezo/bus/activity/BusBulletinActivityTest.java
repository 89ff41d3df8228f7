/*
 * Opens BusBulletinActivity, waits until its list has an adapter, and checks that the city's two
 * notices come back with the newest first. The first row shows the title and date on text1,
 * separated by two spaces, and the notice body on text2.
 */
package com.syvezo.bus.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvezo.bus.R;
import com.syvezo.common.AppRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusBulletinActivityTest {
	@Rule
	public AppRule app = new AppRule();

	@Test
	public void bulletinsListTheCitysNoticesNewestFirst() throws Exception {
		BusBulletinActivity a = Robolectric.buildActivity(BusBulletinActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.bus_bulletin_list);
		// The first idle runs the tasks queued during setup; the wait below then covers a reply
		// that arrives later.
		shadowOf(Looper.getMainLooper()).idle();
		AppRule.idleUntil(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("BRT1延长运营  2026年12月10日", ((TextView) first.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("BRT1末班车延至23:30。", ((TextView) first.findViewById(android.R.id.text2)).getText().toString());
	}
}
