/*
 * One search-history row per lookup: the database generates the id on insert, and the line is kept
 * by its id and name next to the time.
 */
package com.syvezo.bus.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A line the user looked up, kept as search history (newest by time).
 */
@DatabaseTable(tableName = "bus_line_record")
public class BusLineRecord {
	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField
	private Integer lineId;
	@DatabaseField
	private String lineName;
	@DatabaseField
	private Date time;
}
