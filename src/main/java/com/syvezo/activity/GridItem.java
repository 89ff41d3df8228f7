/*
 * Plain value holder for one grid tile. GridAdapter resolves labelId through getString and passes
 * iconId, colorId and type straight to the tile view.
 */
package com.syvezo.activity;

/**
 * One tile of the old home grid: its module name, label, icon, background colour and
 * HomePageGridItemView type.
 */
public class GridItem {
	public String name;
	public int labelId;
	public int iconId;
	public int colorId;
	public int type;

	public GridItem(String name, int labelId, int iconId, int colorId, int type) {
		this.name = name;
		this.labelId = labelId;
		this.iconId = iconId;
		this.colorId = colorId;
		this.type = type;
	}
}
