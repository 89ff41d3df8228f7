/*
 * A bus line stored as one row, with its station list serialized into that row, so a loaded line
 * carries its stations.
 */
package com.syvezo.bus.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A bus line of the city, its stations in running order. Lines sort by their number, then name.
 */
@DatabaseTable(tableName = "bus_line")
public class BusLine implements Serializable, Comparable<BusLine> {
	private static final long serialVersionUID = 1L;

	@DatabaseField(id = true)
	private Integer id;
	@DatabaseField
	private String lineName;
	@DatabaseField
	private Integer cityCode;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private ArrayList<BusStation> stations = new ArrayList<BusStation>();

	public Integer getId() { return id; }
	public String getLineName() { return lineName; }
	public void setCityCode(Integer cityCode) { this.cityCode = cityCode; }

	public List<BusStation> getStations() {
		// Fills a null list, so callers always get a list they can add to.
		if (stations == null)
			stations = new ArrayList<BusStation>();
		return stations;
	}

	/**
	 * Takes the first run of digits, at most nine so it fits an int: "B12" gives 12 and "B9" gives
	 * 9, so B9 sorts first. A name with no digit gives Integer.MAX_VALUE and sorts after every
	 * numbered line.
	 */
	private static int number(String name) {
		int i = 0;
		while (i < name.length() && !Character.isDigit(name.charAt(i)))
			i++;
		int j = i;
		while (j < name.length() && Character.isDigit(name.charAt(j)) && j - i < 9)
			j++;
		return i == j ? Integer.MAX_VALUE : Integer.parseInt(name.substring(i, j));
	}

	@Override
	public int compareTo(BusLine another) {
		// Null names are treated as empty, so neither comparison below throws.
		String a = lineName == null ? "" : lineName;
		String b = another.lineName == null ? "" : another.lineName;
		int c = Integer.compare(number(a), number(b));
		return c != 0 ? c : a.compareTo(b);
	}
}
