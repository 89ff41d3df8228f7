/*
 * ORMLite row for one favourite bicycle station, keyed by the id the server returns, so the local
 * row and the server record share one key. BicycleManager finds rows by userId and stationNumber.
 */
package com.syvezo.bicycle.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A bicycle station the user keeps; id is the server's.
 */
@DatabaseTable(tableName = "bicycle_favorite")
public class BicycleFavorite {
	/**
	 * Column names used as keys in BicycleManager's field-value query, so they must match the
	 * columnName values below.
	 */
	public static final String FIELD_USER_ID = "userId";
	public static final String FIELD_STATION_NUMBER = "stationNumber";

	@DatabaseField(id = true)
	private Integer id;
	@DatabaseField(columnName = FIELD_USER_ID)
	private Integer userId;
	@DatabaseField(columnName = FIELD_STATION_NUMBER)
	private String stationNumber;
	@DatabaseField
	private String stationName;

	public Integer getId() { return id; }
	public void setUserId(Integer userId) { this.userId = userId; }
	public void setStationNumber(String stationNumber) { this.stationNumber = stationNumber; }
	public void setStationName(String stationName) { this.stationName = stationName; }
}
