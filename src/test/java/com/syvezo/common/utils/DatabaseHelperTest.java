/*
 * Checks that DatabaseHelper creates every table and seeds the city list. It also checks that an
 * upgrade empties the bus data while the two seeded cities and all tables remain. tables reads
 * names straight from sqlite_master, so the check does not depend on any DAO.
 */
package com.syvezo.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.syvezo.bus.model.BusLine;
import com.syvezo.common.AppRule;
import com.syvezo.common.model.Region;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
	@Rule
	public AppRule app = new AppRule();

	private static List<String> tables(SQLiteDatabase db) {
		List<String> names = new ArrayList<String>();
		// sqlite_master can also list internal tables, which is why the checks test containment
		// rather than equality.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
		while (c.moveToNext())
			names.add(c.getString(0));
		c.close();
		return names;
	}

	@Test
	public void createsEveryTableAndFillsTheCityListAndUpgradeRecreatesThem() throws Exception {
		DatabaseHelper helper = DatabaseHelper.getInstance();
		SQLiteDatabase db = helper.getWritableDatabase();
		List<String> names = tables(db);
		for (String table : new String[] { "region", "bus_line", "bus_line_record", "bus_station",
				"poi_info", "bus_favorite", "bicycle_station", "bicycle_favorite", "advert_info" })
			assertTrue(table + " in " + names, names.contains(table));
		Dao<Region, Integer> regions = helper.getDao(Region.class);
		Dao<BusLine, Integer> lines = helper.getDao(BusLine.class);
		Region jinan = regions.queryForId(370100);
		assertEquals("济南", jinan.getName());
		assertTrue(jinan.isUseToken());
		// The seed holds exactly two cities.
		assertEquals(2, regions.countOf());

		// A bus line row makes the upgrade's effect visible: its count must drop from 1 to 0.
		lines.create(JsonUtil.fromJson("{id: 9, lineName: '9'}", BusLine.class));
		// Called directly on the open database with versions 17 to 18. Afterwards the bus lines
		// are gone, but regions still count 2 and no table is missing.
		helper.onUpgrade(db, helper.getConnectionSource(), 17, 18);
		assertEquals(0, lines.countOf());
		assertEquals(2, regions.countOf());
		assertTrue(tables(db).containsAll(names));
	}
}
