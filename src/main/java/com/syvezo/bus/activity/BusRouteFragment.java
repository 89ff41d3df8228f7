/*
 * Builds the transfer search form from the city's bus stations held by BusManager. Both fields
 * share one suggestion list: the my-location entry first, then each distinct station name once. On
 * search, the text of each field is resolved to a name and coordinates. The result activity starts
 * only if both resolve.
 */
package com.syvezo.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.baidu.location.BDLocation;
import com.syvezo.bus.R;
import com.syvezo.bus.model.BusStation;
import com.syvezo.bus.utils.BusManager;
import com.syvezo.common.utils.LocationManager;
import com.syvezo.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Transfer search form: start and end are stations of the city (offered as the user types) or the
 * current location; the search opens BusRouteResultActivity with both points.
 */
public class BusRouteFragment extends Fragment {
	private List<BusStation> mStations;
	private AutoCompleteTextView mStartView;
	private AutoCompleteTextView mEndView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bus_route_fragment, container, false);
		mStations = BusManager.getInstance().getCityStations();
		// A name shared by several station records is listed only once.
		List<String> names = new ArrayList<String>();
		names.add(getString(R.string.bus_route_my_location));
		for (BusStation station : mStations) {
			if (!names.contains(station.getStationName())) {
				names.add(station.getStationName());
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_dropdown_item_1line, names);
		mStartView = (AutoCompleteTextView) view.findViewById(R.id.bus_route_start);
		mStartView.setAdapter(adapter);
		// The start defaults to the current location; the end starts empty.
		mStartView.setText(R.string.bus_route_my_location);
		mEndView = (AutoCompleteTextView) view.findViewById(R.id.bus_route_end);
		mEndView.setAdapter(adapter);
		view.findViewById(R.id.bus_route_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		return view;
	}

	private void search() {
		Intent intent = new Intent(getActivity(), BusRouteResultActivity.class);
		if (putPoint(intent, "start", mStartView.getText().toString().trim())
				&& putPoint(intent, "end", mEndView.getText().toString().trim())) {
			startActivity(intent);
		}
	}

	/** Puts {prefix}_name, _latE6 and _lngE6 for the named place; false (told) when unknown. */
	private boolean putPoint(Intent intent, String prefix, String name) {
		double lat, lng;
		// Compared with the localized my-location string, so text equal to it is always taken as
		// the current location.
		if (name.equals(getString(R.string.bus_route_my_location))) {
			// Uses the last recorded fix without requesting a new one; it is null when none has
			// been recorded.
			BDLocation location = LocationManager.getInstance().getLastKnownLocation();
			if (location == null) {
				Utils.showShort(R.string.toast_bus_route_no_location);
				return false;
			}
			lat = location.getLatitude();
			lng = location.getLongitude();
		} else {
			BusStation found = null;
			for (BusStation station : mStations) {
				// Exact, case-sensitive match on the trimmed text; the first station with that
				// name wins, and its coordinates are used.
				if (station.getStationName().equals(name)) {
					found = station;
					break;
				}
			}
			if (found == null) {
				Utils.showShort(getString(R.string.toast_bus_route_unknown_station, name));
				return false;
			}
			lat = found.getLat();
			lng = found.getLng();
		}
		intent.putExtra(prefix + "_name", name);
		// Scaled by a million and truncated toward zero; for example, latitude 36.6512345 becomes
		// 36651234.
		intent.putExtra(prefix + "_latE6", (int) (lat * 1e6));
		intent.putExtra(prefix + "_lngE6", (int) (lng * 1e6));
		return true;
	}
}
