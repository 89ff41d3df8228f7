/*
 * Immutable value: the constructor sets every field once, and getters only read them. The boxed
 * fields can be null, so callers must check them before unboxing. BusTrackMapActivity uses only
 * stationIndex and progress to place a marker.
 */
package com.syvezo.bus.model;

/**
 * A bus coming to the get-on station, as BusTracker computes it from the bus's reported position.
 */
public class BusInfo {
	/** Index of the station the bus is coming to; null when it is heading to the last station. */
	private Integer target;
	private int leftStation;
	/** Metres along the line to the target. */
	private Integer leftDistance;
	/** Seconds to the target; null while the bus stands. */
	private Integer leftTime;
	/** Metres per second. */
	private double velocity;
	/** Negative when the bus runs slowly. */
	private int velocityState;
	/** Index of the last station the bus passed, and how far (0..1) it is on to the next. */
	private int stationIndex;
	/**
	 * Used as the fraction for linear interpolation between the two stations; for example, 0.5
	 * places the marker midway.
	 */
	private float progress;

	/**
	 * Arguments follow the field order; target, leftDistance and leftTime are boxed so null can be
	 * passed.
	 */
	public BusInfo(Integer target, int leftStation, Integer leftDistance, Integer leftTime,
			double velocity, int velocityState, int stationIndex, float progress) {
		this.target = target;
		this.leftStation = leftStation;
		this.leftDistance = leftDistance;
		this.leftTime = leftTime;
		this.velocity = velocity;
		this.velocityState = velocityState;
		this.stationIndex = stationIndex;
		this.progress = progress;
	}

	public Integer getTarget() {
		return target;
	}

	public int getLeftStation() {
		return leftStation;
	}

	public Integer getLeftDistance() {
		return leftDistance;
	}

	public Integer getLeftTime() {
		return leftTime;
	}

	public double getVelocity() {
		return velocity;
	}

	public int getVelocityState() {
		return velocityState;
	}

	public int getStationIndex() {
		return stationIndex;
	}

	public float getProgress() {
		return progress;
	}
}
