/*
 * ORMLite table of adverts. UpdateAdvertDataService writes it from the server's JSON, and
 * AdvertPagerAdapter reads it, filtering on level and ordering by sort.
 */
package com.syvezo.advert.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An advert shown in a pager: level names the pager ("level-20" on the home page), imageUrl the
 * picture, linkUrl the page it opens; sort orders the adverts of one level.
 */
@DatabaseTable(tableName = "advert_info")
public class AdvertInfo {
	/**
	 * Column names shared with the query in AdvertPagerAdapter, so the query stays in step with
	 * these columns.
	 */
	public static final String FIELD_LEVEL = "level";
	public static final String FIELD_SORT = "sort";

	@DatabaseField(id = true)
	private Integer id;
	@DatabaseField(columnName = FIELD_LEVEL)
	private String level;
	@DatabaseField
	private String imageUrl;
	@DatabaseField
	private String linkUrl;
	@DatabaseField(columnName = FIELD_SORT)
	private Integer sort;

	public String getImageUrl() { return imageUrl; }
	public String getLinkUrl() { return linkUrl; }
}
