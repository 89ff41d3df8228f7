package com.syvezo.bus.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A line the user looked up, kept as search history (newest by time).
 */
@DatabaseTable(tableName = "bus_line_record")
public class BusLineRecord {
	public static final String FIELD_LINE_ID = "lineId";
	public static final String FIELD_TIME = "time";

	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField(columnName = FIELD_LINE_ID)
	private Integer lineId;
	@DatabaseField
	private String lineName;
	@DatabaseField(columnName = FIELD_TIME)
	private Date time;

	public BusLineRecord() {
	}

	public BusLineRecord(BusLine line) {
		lineId = line.getId();
		lineName = line.getLineName();
		time = new Date();
	}

	public Integer getId() { return id; }
	public Integer getLineId() { return lineId; }
	public void setLineId(Integer lineId) { this.lineId = lineId; }
	public String getLineName() { return lineName; }
	public void setLineName(String lineName) { this.lineName = lineName; }
	public Date getTime() { return time; }
}
