package com.syvezo.common.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A named place (home, company, a searched place) with its coordinates.
 */
@DatabaseTable(tableName = "poi_info")
public class PoiInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField
	private String name;
	@DatabaseField
	private String address;
	@DatabaseField
	private double lat;
	@DatabaseField
	private double lng;

	public PoiInfo() {
	}

	public PoiInfo(String name, String address, double lat, double lng) {
		this.name = name;
		this.address = address;
		this.lat = lat;
		this.lng = lng;
	}

	public Integer getId() { return id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public double getLat() { return lat; }
	public void setLat(double lat) { this.lat = lat; }
	public double getLng() { return lng; }
	public void setLng(double lng) { this.lng = lng; }
}
