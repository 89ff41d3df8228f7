// Stand-in for the map SDK's MKTransitRoutePlan: rides in order, total distance and time.
package com.baidu.mapapi.search;

import java.util.List;

public class MKTransitRoutePlan {
	private final List<MKLine> mLines;
	private final int mWalk;
	private final int mTime;

	MKTransitRoutePlan(List<MKLine> lines, int walk, int time) {
		mLines = lines;
		mWalk = walk;
		mTime = time;
	}

	public int getNumLines() {
		return mLines.size();
	}

	public MKLine getLine(int index) {
		return mLines.get(index);
	}

	/** Metres, walking included. */
	public int getDistance() {
		int distance = mWalk;
		for (MKLine line : mLines) {
			distance += line.getDistance();
		}
		return distance;
	}

	/** Metres walked. */
	int getWalkDistance() {
		return mWalk;
	}

	/** Seconds. */
	public int getTime() {
		return mTime;
	}
}
