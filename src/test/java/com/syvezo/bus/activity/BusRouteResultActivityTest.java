/*
 * Tests BusRouteResultActivity the way a user reaches it: fill in the route form inside
 * BusFragmentActivity, press search, then build the result screen from the intent the form
 * started. plans() picks a sort policy and reads the plan names, joined by spaces, with transfers
 * joined by "->". The tests cover the order for each policy, a city-dependent rule that drops some
 * lines, the step screen for one plan, a late result arriving after the screen closes, and a start
 * point with no stop in walking range.
 */
package com.syvezo.bus.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syvezo.bus.BusData;
import com.syvezo.bus.R;
import com.syvezo.common.AppRule;
import com.syvezo.common.utils.PreferencesHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BusRouteResultActivityTest {
	@Rule
	public AppRule app = new AppRule();

	/** The route form, as the home grid opens it, filled and searched; the result screen it asks for. */
	private static ActivityController<BusRouteResultActivity> search(String start, String end) {
		// The fragment_class extra is how BusFragmentActivity chooses which form to host, the same
		// as the home grid tile.
		BusFragmentActivity form = Robolectric.buildActivity(BusFragmentActivity.class, new Intent()
				.putExtra("fragment_class", "com.syvezo.bus.activity.BusRouteFragment")).setup().get();
		((AutoCompleteTextView) form.findViewById(R.id.bus_route_start)).setText(start);
		((AutoCompleteTextView) form.findViewById(R.id.bus_route_end)).setText(end);
		form.findViewById(R.id.bus_route_search).performClick();
		// The result screen is built from the form's started intent, so the start and end it
		// carries are the ones typed above.
		ActivityController<BusRouteResultActivity> result = Robolectric.buildActivity(BusRouteResultActivity.class,
				shadowOf(form).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	/**
	 * Checking a radio button re-sorts or re-queries the plans; idling lets that finish before the
	 * list is read.
	 */
	private static String plans(BusRouteResultActivity a, int policy) {
		((RadioGroup) a.findViewById(R.id.bus_policy_group)).check(policy);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) a.findViewById(R.id.bus_route_list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.bus_route_name))
					.getText().toString());
		return String.join(" ", names);
	}

	@Test
	public void plansFollowThePolicyDropListedLinesInJinanAndOpenTheirSteps() throws Exception {
		// Lines must be in the database before searching.
		BusData.sync();
		ActivityController<BusRouteResultActivity> screen = search("泉城广场", "大明湖");
		BusRouteResultActivity a = screen.get();
		assertEquals("泉城广场", ((TextView) a.findViewById(R.id.bus_transfer_start)).getText().toString());
		assertEquals("K5 18路->BRT1 18路->K5 18路 K5->BRT1 K5->18路", plans(a, R.id.bus_order_time));
		assertEquals("共6个方案", ((TextView) a.findViewById(R.id.bus_route_num)).getText().toString());
		// The same six plans in transfer order: the single-ride 18路 moves up past the 18路->BRT1
		// transfer.
		assertEquals("K5 18路 18路->BRT1 18路->K5 K5->BRT1 K5->18路", plans(a, R.id.bus_order_transfer));
		assertEquals("K5 18路->BRT1 18路->K5 K5->BRT1 18路 K5->18路", plans(a, R.id.bus_order_walk));

		// elsewhere the k90x lines stay
		PreferencesHelper.getInstance().updateCity(370800);
		assertEquals("K5 18路->BRT1 18路->K5 18路 K5->BRT1 k901->BRT1 K5->18路 k901->K5",
				plans(a, R.id.bus_order_time));

		// a plan's steps: walk, ride, walk
		PreferencesHelper.getInstance().updateCity(370100);
		plans(a, R.id.bus_order_transfer);
		ListView list = (ListView) a.findViewById(R.id.bus_route_list);
		shadowOf(list).performItemClick(1);
		BusRoutePlanActivity plan = Robolectric.buildActivity(BusRoutePlanActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		LinearLayout steps = (LinearLayout) plan.findViewById(R.id.bus_plan_steps);
		// Three step rows: walk, ride, walk; row 1 names the line, its two ends, the number of
		// stops and where to get off.
		assertEquals(3, steps.getChildCount());
		assertEquals("在泉城广场乘坐18路(趵突泉-山东大学)，经过1站到解放桥下车",
				((TextView) steps.getChildAt(1)).getText().toString());
		assertEquals("步行到大明湖", ((TextView) steps.getChildAt(2)).getText().toString());

		// left while a search runs: the late result leaves the closed screen alone
		TextView num = (TextView) a.findViewById(R.id.bus_route_num);
		// Cleared so any write that lands after the screen is destroyed would show up here.
		num.setText("");
		((RadioGroup) a.findViewById(R.id.bus_policy_group)).check(R.id.bus_order_walk);
		// Destroyed after the new search starts but before the looper runs, so its result comes
		// back to a closed screen.
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", num.getText().toString());
	}

	@Test
	public void noStopWithinWalkingRangeGivesTheNoResultMessage() throws Exception {
		BusData.sync();
		// the device stands east of the city, far from every stop
		AppRule.idleUntil(() -> com.syvezo.common.utils.LocationManager.getInstance().getLastKnownLocation() != null);
		BusRouteResultActivity a = search("我的位置", "大明湖").get();
		assertEquals("没有找到换乘方案", ShadowToast.getTextOfLatestToast());
		assertEquals("共0个方案", ((TextView) a.findViewById(R.id.bus_route_num)).getText().toString());
	}
}
