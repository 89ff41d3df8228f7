/*
 * A place row whose id the database generates on insert; Serializable, so it can be passed whole,
 * for example as an intent extra.
 */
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
}
