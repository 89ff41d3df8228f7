/*
 * Shows live tracking for the line selected in BusManager. It registers itself as a track
 * listener, reads up to two station-of-interest indices as get-on and get-off stops, hands them to
 * the line graph and starts tracking. onDestroy undoes both the tracking and the registration. On
 * each update, the first BusInfo fills the text panel and the whole list goes to the graph.
 */
package com.syvezo.bus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvezo.bus.R;
import com.syvezo.bus.model.BusInfo;
import com.syvezo.bus.model.BusLine;
import com.syvezo.bus.utils.BusManager;
import com.syvezo.bus.utils.BusTracker;
import com.syvezo.bus.views.BusLineGraphView;
import com.syvezo.common.utils.CityManager;
import com.syvezo.common.utils.Utils;

import java.text.DecimalFormat;
import java.util.List;

public class BusTrackActivity extends Activity implements BusTracker.BusTrackInfoListener {

	private BusLineGraphView mBusLineGraph;
	/**
	 * Stays -1 when the station-of-interest list has no entry for it.
	 */
	private int mGetOnStation = -1;
	private int mGetOffStation = -1;
	private BusManager mBusMan;
	private BusLine mBusLine;
	private DecimalFormat mNumberFormatter = new DecimalFormat("#.0");

	private View mTrackInfoPannel;
	private TextView mTargetStationView;
	private TextView mLeftStationView;
	private TextView mLeftDistanceView;
	private TextView mLeftTimeView;
	private TextView mSpeedView;
	private TextView mSpeedViewTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_bus_track);
		mBusMan = BusManager.getInstance();
		mBusMan.addBusTrackInfoListener(this);
		mBusLine = mBusMan.getSelectedLine();
		List<Integer> soiList = mBusMan.getSoiList();
		if (soiList.size() > 0) {
			mGetOnStation = soiList.get(0);
		}
		if (soiList.size() > 1) {
			mGetOffStation = soiList.get(1);
		}
		mTrackInfoPannel = findViewById(R.id.bus_track_info_pannel);
		mTargetStationView = (TextView) findViewById(R.id.bus_target_station);
		mLeftStationView = (TextView) findViewById(R.id.bus_left_station);
		mLeftDistanceView = (TextView) findViewById(R.id.bus_left_distance);
		mLeftTimeView = (TextView) findViewById(R.id.bus_left_time);
		mSpeedViewTitle = (TextView) findViewById(R.id.tv_bus_speed);
		mSpeedView = (TextView) findViewById(R.id.bus_speed);
		
		// For city code 370800 the speed title and value are hidden with INVISIBLE, so they still
		// take their layout space.
		if(CityManager.getInstance().getSelectedCityCode() == 370800){
			mSpeedViewTitle.setVisibility(View.INVISIBLE);
			mSpeedView.setVisibility(View.INVISIBLE);
		}
		
		mBusLineGraph = (BusLineGraphView) findViewById(R.id.bus_line_graph);
		mBusLineGraph.setBusLineAndOnOff(mBusMan.getSelectedLine(),
				mGetOnStation, mGetOffStation);
		mBusMan.startTrack();
	}

	public void toBusTrackMap(View v) {
		startActivity(new Intent(this, BusTrackMapActivity.class));
	}

	public void back(View v) {
		onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Paired with startTrack and addBusTrackInfoListener in onCreate, so updates stop reaching
		// this screen once it is gone.
		mBusMan.stopTrack();
		mBusMan.removeBusTrackInfoListener(this);
		super.onDestroy();
	}

	@Override
	public void onBusTrackInfoUpdated(List<BusInfo> trackInfo) {
		// Expects at least one entry, since only the first bus drives the text panel.
		updateBusTrackInfoView(trackInfo.get(0));
		mBusLineGraph.updateBuses(trackInfo);
	}

	public void updateBusTrackInfoView(BusInfo info) {
		String target;
		// The target is an index into the line's stations; null means the bus is bound for the
		// last station, shown with a terminal suffix.
		if (info.getTarget() != null) {
			target = mBusLine.getStations().get(info.getTarget())
					.getStationName();
		} else {
			int count = mBusLine.getStations().size();
			target = mBusLine.getStations().get(count - 1).getStationName()
					+ "(终点站)";
		}
		mTargetStationView.setText(target);
		mLeftStationView.setText(info.getLeftStation() + "站");
		if (info.getLeftDistance() != null) {
			String strDistance;
			// Distances over 1000 m are shown in km with one decimal (2340 gives "2.3公里"), and
			// exactly 1000 stays "1000米".
			if (info.getLeftDistance() > 1000) {
				strDistance = mNumberFormatter
						.format(info.getLeftDistance() / 1000f) + "公里";
			} else {
				strDistance = info.getLeftDistance() + "米";
			}
			mLeftDistanceView.setText(strDistance);
		}
		// A null time, like a null distance, leaves the previous text on screen.
		if (info.getLeftTime() != null) {
			Integer time = info.getLeftTime();
			String strTime;
			// Splits seconds into minutes and remainder: 125 gives "2分钟5秒", 120 gives "2分钟" and 45
			// gives "45秒".
			if (time >= 60) {
				strTime = Integer.valueOf(time / 60).toString() + "分钟";
				if (time % 60 > 0) {
					strTime += time % 60 + "秒";
				}
			} else {
				strTime = time.toString() + "秒";
			}
			mLeftTimeView.setText(strTime);
		}
		// A negative velocity state shows the low-speed text whatever the velocity; otherwise a
		// velocity of zero or below shows the stopped text.
		if (info.getVelocityState() < 0) {
			mSpeedView.setText(getString(R.string.bus_low_speed));
		} else {
			if (info.getVelocity() > 0) {
				// velocity is in m/s, shown in km/h
				mSpeedView.setText(mNumberFormatter.format(info.getVelocity() * 3.6) + " km/h");
			} else {
				mSpeedView.setText(getString(R.string.bus_run_stop));
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Reapplied on every focus change, not just once at creation.
		Utils.setRepeatingBackground(this, mTrackInfoPannel,
				R.drawable.stationlist_infobg, Utils.RepeatBGMode.X);
	}
}
