package com.syvezo.bus.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A line (and the station on it) the user keeps; id is the server's.
 */
@DatabaseTable(tableName = "bus_favorite")
public class BusFavorite {
	public static final String FIELD_USER_ID = "userId";
	public static final String FIELD_LINE_ID = "lineId";

	@DatabaseField(id = true)
	private Integer id;
	@DatabaseField(columnName = FIELD_USER_ID)
	private Integer userId;
	@DatabaseField(columnName = FIELD_LINE_ID)
	private Integer lineId;
	@DatabaseField
	private String lineName;
	@DatabaseField
	private String stationName;

	public BusFavorite() {
	}

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public Integer getUserId() { return userId; }
	public void setUserId(Integer userId) { this.userId = userId; }
	public Integer getLineId() { return lineId; }
	public void setLineId(Integer lineId) { this.lineId = lineId; }
	public String getLineName() { return lineName; }
	public void setLineName(String lineName) { this.lineName = lineName; }
	public String getStationName() { return stationName; }
	public void setStationName(String stationName) { this.stationName = stationName; }
}
