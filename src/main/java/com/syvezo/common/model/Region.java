/*
 * One row per served city, keyed by its code, which callers set through setCode because it is not
 * generated; the server host and the token flag are only read here.
 */
package com.syvezo.common.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A city the app serves: its code, name, the host of its transit server and whether that server
 * wants a token.
 */
@DatabaseTable(tableName = "region")
public class Region {
	@DatabaseField(id = true)
	private Integer code;
	@DatabaseField
	private String name;
	@DatabaseField
	private String server;
	@DatabaseField
	private boolean useToken;

	public void setCode(Integer code) { this.code = code; }
	public String getName() { return name; }
	public String getServer() { return server; }
	public boolean isUseToken() { return useToken; }
}
