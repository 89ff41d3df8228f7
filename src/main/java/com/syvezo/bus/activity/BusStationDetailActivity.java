/*
 * Shows a station passed as a serialized extra and the names of the lines that stop there. Picking
 * a line takes BusManager's copy of it by id when one exists. It then finds this station's
 * position on the line by name, stores the line and that position in BusManager, and opens
 * BusTrackActivity.
 */
package com.syvezo.bus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvezo.bus.R;
import com.syvezo.bus.model.BusLine;
import com.syvezo.bus.model.BusStation;
import com.syvezo.bus.utils.BusManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A station (extra "bus_station") and the lines stopping there; a line picked becomes the selected
 * line with this station as the get-on station, and is tracked.
 */
public class BusStationDetailActivity extends Activity {
	private BusStation mStation;
	private BusManager mBusMan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_station_detail);
		mBusMan = BusManager.getInstance();
		mStation = (BusStation) getIntent().getSerializableExtra("bus_station");

		TextView tvName = (TextView) findViewById(R.id.bus_station_name);
		tvName.setText(mStation.getStationName());
		// A station without a line list gets an empty list, so the screen shows no lines instead
		// of failing.
		final List<BusLine> lines = mStation.getBusLineList() == null ? new ArrayList<BusLine>()
				: mStation.getBusLineList();
		List<String> names = new ArrayList<String>();
		for (BusLine line : lines) {
			names.add(line.getLineName());
		}
		ListView lvLines = (ListView) findViewById(R.id.bus_station_lines);
		lvLines.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		lvLines.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions match because the names list was built in the same order as lines.
				showBusTrack(lines.get(position));
			}
		});
	}

	private void showBusTrack(BusLine picked) {
		// the stored line carries the stations; the nearby answer may not
		BusLine line = mBusMan.getBusLine(picked.getId());
		if (line == null) {
			line = picked;
		}
		List<Integer> soiList = new ArrayList<Integer>();
		List<BusStation> stations = line.getStations();
		// Only the first station with a matching name is recorded; if none matches, the list stays
		// empty.
		for (int i = 0; i < stations.size(); i++) {
			if (stations.get(i).getStationName().equals(mStation.getStationName())) {
				soiList.add(i);
				break;
			}
		}
		mBusMan.setSelectedLine(line);
		// The selection travels through the shared BusManager, not through the intent, so it is
		// set before the activity starts.
		mBusMan.setSoiList(soiList);
		startActivity(new Intent(this, BusTrackActivity.class));
	}

	public void back(View v) {
		onBackPressed();
	}
}
