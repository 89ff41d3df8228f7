/*
 * Lists the steps of the transit plan that BusManager holds as selected, under a start-to-end
 * title. The steps are a summary line, a walk from the start to the first line's boarding stop,
 * one ride step per line, and a final walk to the end. The plan must be selected in BusManager
 * before this activity starts.
 */
package com.syvezo.bus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.MKLine;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.syvezo.bus.R;
import com.syvezo.bus.utils.BusManager;

/**
 * The steps of the route plan selected in BusManager, from the start (extra "start") to the end
 * (extra "end"): walk, each ride, walk.
 */
public class BusRoutePlanActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_route_plan);
		String start = getIntent().getStringExtra("start");
		String end = getIntent().getStringExtra("end");
		MKTransitRoutePlan plan = BusManager.getInstance().getSelectedRoutePlan();

		((TextView) findViewById(R.id.bus_plan_title)).setText(start + " → " + end);
		((TextView) findViewById(R.id.bus_plan_summary)).setText(getString(R.string.bus_plan_summary,
				plan.getDistance() / 1000.0, (plan.getTime() + 59) / 60));
		LinearLayout steps = (LinearLayout) findViewById(R.id.bus_plan_steps);
		addStep(steps, start + "：" + getString(R.string.bus_plan_walk_to, plan.getLine(0).getGetOnStop().name));
		for (int i = 0; i < plan.getNumLines(); i++) {
			MKLine line = plan.getLine(i);
			// Passes the boarding stop, line title, number of stops passed and alighting stop, in
			// that order, so the format string must take them in that order.
			addStep(steps, getString(R.string.bus_plan_ride, line.getGetOnStop().name, line.getTitle(),
					line.getNumViaStops(), line.getGetOffStop().name));
		}
		addStep(steps, getString(R.string.bus_plan_walk_to, end));
	}

	private void addStep(LinearLayout steps, String text) {
		TextView step = new TextView(this);
		step.setText(text);
		// Padding is given in pixels, not density-independent units.
		step.setPadding(0, 8, 0, 8);
		steps.addView(step);
	}

	public void back(View v) {
		onBackPressed();
	}
}
