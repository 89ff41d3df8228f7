/*
 * Shows transit route plans between a start and an end point taken from the launching Intent,
 * sorted by a policy the user picks. initTransferData builds the two plan nodes, and
 * searchBusRoute starts a search on the shared BMapSearch and opens a blocking dialog. The search
 * listener closes that dialog, runs filter to refill mBusRoute, and refreshes the inner adapter,
 * which reads mBusRoute directly. Picking a row stores the plan in BusManager and opens the plan
 * screen.
 */
package com.syvezo.bus.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.syvezo.bus.R;
import com.syvezo.bus.utils.BusManager;
import com.syvezo.common.utils.BMapSearch;
import com.syvezo.common.utils.CityManager;
import com.syvezo.common.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class BusRouteResultActivity extends Activity {

	private ArrayList<MKTransitRoutePlan> mBusRoute = new ArrayList<MKTransitRoutePlan>();
	/**
	 * Adapter over mBusRoute; the list must only be changed together with a notifyDataSetChanged
	 * call, as the search listener does.
	 */
	private BaseAdapter mBusRouteAdapter = new BaseAdapter() {

		// Row holder kept in the row's tag, so recycled rows reuse their three TextViews without
		// new findViewById lookups.
		class HandleView {
			TextView tvId;
			TextView tvName;
			TextView tvDesp;
		}

		private DecimalFormat distanceFormat = new DecimalFormat("0.0 公里");

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HandleView hv;
			if (convertView != null) {
				hv = (HandleView) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(BusRouteResultActivity.this)
						.inflate(R.layout.bus_route_list_item, null);
				hv = new HandleView();
				hv.tvId = (TextView) convertView.findViewById(R.id.bus_route_id);
				hv.tvName = (TextView) convertView
						.findViewById(R.id.bus_route_name);
				hv.tvDesp = (TextView) convertView
						.findViewById(R.id.bus_route_desp);
				convertView.setTag(hv);
			}
			// Rows are numbered from 1, so position 0 shows "1".
			hv.tvId.setText(String.valueOf(position + 1));
			String planName = "";
			MKTransitRoutePlan plan = mBusRoute.get(position);
			// Joins line titles with "->", cutting each at its first '(': lines "K51(East-West)"
			// and "3" give "K51->3".
			for (int i = 0; i < plan.getNumLines(); i++) {
				if (i > 0)
					planName += "->";
				String lineTitle = plan.getLine(i).getTitle();
				int index = lineTitle.indexOf('(');
				if (index < 0) {
					planName += lineTitle;
				} else {
					planName += lineTitle.substring(0, index);
				}
			}
			hv.tvName.setText(planName);
			// The distance is divided by 1000 and formatted to one decimal, so 12345 becomes "12.3
			// 公里".
			hv.tvDesp.setText(distanceFormat.format(plan.getDistance() / 1000.0));
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return mBusRoute.get(position);
		}

		@Override
		public int getCount() {
			return mBusRoute.size();
		}
	};
	private ProgressDialog mProgressDialog;
	private BMapSearch mSearch;
	private CityManager mCityMan;
	private BusManager mBusMan;
	private MKPlanNode mStart;
	private MKPlanNode mEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_bus_route_result);

		mCityMan = CityManager.getInstance();
		mBusMan = BusManager.getInstance();
		
		// Must run before the two setText calls below, which read mStart and mEnd.
		initTransferData();

		TextView tvTransferStart = (TextView) findViewById(R.id.bus_transfer_start);
		tvTransferStart.setText(mStart.name);
		TextView tvTransferEnd = (TextView) findViewById(R.id.bus_transfer_end);
		tvTransferEnd.setText(mEnd.name);
		final TextView tvRouteNum = (TextView) findViewById(R.id.bus_route_num);
		mSearch = BMapSearch.getInstance();
		mSearch.setOnGetTransitRouteListener(new BMapSearch.OnGetTransitRouteListener() {

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult result,
					int iError) {
				// Closes the dialog opened by searchBusRoute; a result must arrive for the
				// non-cancelable dialog to go away.
				mProgressDialog.dismiss();
				filter(result);
				int planNum = mBusRoute.size();
				// An empty list, including after a null result, shows a toast, and the count text
				// still updates to 0.
				if (planNum == 0) {
					Utils.showShort(R.string.toast_bus_transfer_no_result);
				}
				mBusRouteAdapter.notifyDataSetChanged();
				tvRouteNum.setText(String.format(
						getString(R.string.bus_route_num), planNum));
			}
		});

		// transit policy: 3 = time first, 4 = fewest transfers, 5 = least walking
		mSearch.setTransitPolicy(3);
		RadioGroup policyGroup = (RadioGroup) findViewById(R.id.bus_policy_group);
		policyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.bus_order_time) {
					mSearch.setTransitPolicy(3);
				} else if (checkedId == R.id.bus_order_transfer) {
					mSearch.setTransitPolicy(4);
				} else if (checkedId == R.id.bus_order_walk) {
					mSearch.setTransitPolicy(5);
				}
				// Each policy change starts a new search right away, with a new dialog.
				searchBusRoute();
			}
		});
		ListView lvRoute = (ListView) findViewById(R.id.bus_route_list);
		lvRoute.setAdapter(mBusRouteAdapter);
		lvRoute.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The chosen plan object goes through the BusManager singleton; only the two names
				// travel as Intent extras.
				mBusMan.setSelectedRoutePlan(mBusRoute.get(position));
				Intent intent = new Intent(BusRouteResultActivity.this,
						BusRoutePlanActivity.class);
				intent.putExtra("start", mStart.name);
				intent.putExtra("end", mEnd.name);
				startActivity(intent);
			}
		});
		searchBusRoute();
	}

	// In city 370100, drop plans that use any of the listed lines
	private void filter(MKTransitRouteResult result) {
		String[] filterLines = new String[] { "hbt", "长清k10", "济长巴士", "章丘",
				"k901", "k902", "k903", "k904", "k905", "k906", "k907", "k908",
				"k909", "k910"};
		// Cleared first, so each result replaces the previous list instead of adding to it.
		mBusRoute.clear();
		if (result != null) {
			for (int i = 0; i < result.getNumPlan(); i++) {
				boolean filter = false;
				MKTransitRoutePlan plan = result.getPlan(i);
				// For any other city code, no check is made and every plan is kept.
				if (mCityMan.getSelectedCityCode() == 370100) {
					for (int j = 0; j < plan.getNumLines(); j++) {
						String line = plan.getLine(j).getTitle();
						for (String filterLine : filterLines) {
							// Substring match ignoring case ("K901" matches "k901"): one matching
							// line drops the whole plan.
							if (line.toLowerCase().contains(filterLine)) {
								filter = true;
								break;
							}
						}
						if (filter) {
							break;
						}
					}
				}
				// A plan is kept only when none of its lines matched.
				if (filter == false) {
					mBusRoute.add(plan);
				}
			}
		}
	}

	private void initTransferData() {
		Intent data = getIntent();
		mStart = new MKPlanNode();
		// A missing name extra leaves the name null, and missing coordinates default to 0.
		mStart.name = data.getStringExtra("start_name");
		// The extras hold degrees times one million as ints, passed as latitude then longitude.
		mStart.pt = new GeoPoint(data.getIntExtra("start_latE6", 0), data
				.getIntExtra("start_lngE6", 0));
		mEnd = new MKPlanNode();
		mEnd.name = data.getStringExtra("end_name");
		mEnd.pt = new GeoPoint(data.getIntExtra("end_latE6", 0), data
				.getIntExtra("end_lngE6", 0));
	}

	public void searchBusRoute() {
		// Neither indeterminate nor cancelable, so the user stays blocked until the listener
		// dismisses it.
		mProgressDialog = ProgressDialog.show(this, null,
				getString(R.string.bus_progress_querying), false, false);
		// Searches within the city currently selected in CityManager, with the policy last set on
		// mSearch.
		mSearch.transitSearch(mCityMan.getSelectedCity(), mStart, mEnd);
	}

	public void back(View v) {
		onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// The search is shared: a late result must not reach this screen once it is gone.
		mSearch.setOnGetTransitRouteListener(null);
		super.onDestroy();
	}

}
