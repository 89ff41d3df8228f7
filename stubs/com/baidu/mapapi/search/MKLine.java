// Stand-in for the map SDK's MKLine: one ride of a transit plan, from the stop where it is
// boarded to the stop where it is left.
package com.baidu.mapapi.search;

public class MKLine {
	private final String mTitle;
	private final MKPoiInfo mGetOn;
	private final MKPoiInfo mGetOff;
	private final int mNumViaStops;
	private final int mDistance;

	MKLine(String title, MKPoiInfo getOn, MKPoiInfo getOff, int numViaStops, int distance) {
		mTitle = title;
		mGetOn = getOn;
		mGetOff = getOff;
		mNumViaStops = numViaStops;
		mDistance = distance;
	}

	public String getTitle() {
		return mTitle;
	}

	public MKPoiInfo getGetOnStop() {
		return mGetOn;
	}

	public MKPoiInfo getGetOffStop() {
		return mGetOff;
	}

	/** Stops ridden, the one left at included. */
	public int getNumViaStops() {
		return mNumViaStops;
	}

	/** Metres ridden. */
	int getDistance() {
		return mDistance;
	}
}
