/*
 * Holds one station for the map and lists: the annotated fields persist, and the copy constructor
 * lets callers build a merged view of a station without touching the instance they copied.
 */
package com.syvezo.bus.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A bus station: the table holds the city's stations; busLineList, the lines that stop there, comes
 * with a nearby query and is not stored. Serializable, so it travels as an intent extra.
 */
@DatabaseTable(tableName = "bus_station")
public class BusStation implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The column name is shared with queries such as BusManager.getCityStations, so the annotation
	 * and the query use the same name.
	 */
	public static final String FIELD_CITY_CODE = "cityCode";

	@DatabaseField(id = true)
	private Integer id;
	@DatabaseField
	private String stationName;
	@DatabaseField(columnName = FIELD_CITY_CODE)
	private Integer cityCode;
	@DatabaseField
	private double lat;
	@DatabaseField
	private double lng;
	private ArrayList<BusLine> busLineList;

	public BusStation() {
	}

	/** A copy with its own line list, so lines can be merged into it. */
	public BusStation(BusStation other) {
		id = other.id;
		stationName = other.stationName;
		cityCode = other.cityCode;
		lat = other.lat;
		lng = other.lng;
		// The copy is shallow: the lines themselves are shared with the source, and a source with
		// no list gives an empty list, never null.
		busLineList = other.busLineList == null ? new ArrayList<BusLine>()
				: new ArrayList<BusLine>(other.busLineList);
	}

	public Integer getId() { return id; }
	public String getStationName() { return stationName; }
	public void setCityCode(Integer cityCode) { this.cityCode = cityCode; }
	public double getLat() { return lat; }
	public double getLng() { return lng; }

	/**
	 * Null for stations loaded from the table; the list is returned as is, so changes to it land
	 * in this station.
	 */
	public List<BusLine> getBusLineList() { return busLineList; }
}
