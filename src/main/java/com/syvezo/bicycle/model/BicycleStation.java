/*
 * Station record, stored through ORMLite and also parsed from the server's status JSON. It is
 * Serializable so a station can travel in an intent extra.
 */
package com.syvezo.bicycle.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * A public bicycle station: where it is, its service and the bicycles left (lastNumber) and free
 * docks (freeNumber) at updateTime.
 */
@DatabaseTable(tableName = "bicycle_station")
public class BicycleStation implements Serializable {
	/**
	 * Fixed serial version, so serialized stations still read back after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	@DatabaseField(id = true)
	private Integer id;
	@DatabaseField
	private String stationNumber;
	@DatabaseField
	private String stationName;
	@DatabaseField
	private String location;
	@DatabaseField
	private String serviceTime;
	@DatabaseField
	private String contact;
	@DatabaseField
	private double lat;
	@DatabaseField
	private double lng;
	/**
	 * Boxed Integer, so a count missing from the JSON stays null instead of becoming 0.
	 */
	@DatabaseField
	private Integer lastNumber;
	@DatabaseField
	private Integer freeNumber;
	@DatabaseField
	private Date updateTime;

	public String getStationNumber() { return stationNumber; }
	public String getStationName() { return stationName; }
	public String getLocation() { return location; }
	public String getServiceTime() { return serviceTime; }
	public String getContact() { return contact; }
	public double getLat() { return lat; }
	public double getLng() { return lng; }
	public Integer getLastNumber() { return lastNumber; }
	/**
	 * lastNumber is the only field with a setter, so a caller can change the shown count locally
	 * without a new query.
	 */
	public void setLastNumber(Integer lastNumber) { this.lastNumber = lastNumber; }
	public Integer getFreeNumber() { return freeNumber; }
	public Date getUpdateTime() { return updateTime; }
}
