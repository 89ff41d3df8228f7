/*
 * ORMLite row for a kept bus line, keyed by the server's id. It has no accessors, so its columns
 * are reached only through ORMLite's reflection.
 */
package com.syvezo.bus.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A line (and the station on it) the user keeps; id is the server's.
 */
@DatabaseTable(tableName = "bus_favorite")
public class BusFavorite {
	@DatabaseField(id = true)
	private Integer id;
	@DatabaseField
	private Integer userId;
	@DatabaseField
	private Integer lineId;
	@DatabaseField
	private String lineName;
	@DatabaseField
	private String stationName;
}
