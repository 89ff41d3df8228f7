/*
 * Binds a list of GridItem tiles to grid cells. Each cell is a HomePageGridItemView whose label,
 * icon, background and type all come from the item at that position.
 */
package com.syvezo.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Shows each GridItem as a HomePageGridItemView in the item's colour and type.
 */
public class GridAdapter extends ArrayAdapter<GridItem> {

	public GridAdapter(Context context, int resource, List<GridItem> items) {
		super(context, resource, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view of any other class is not reused; a new HomePageGridItemView is built,
		// so the setters below always act on the right view type.
		HomePageGridItemView view = convertView instanceof HomePageGridItemView
				? (HomePageGridItemView) convertView : new HomePageGridItemView(getContext());
		GridItem item = getItem(position);
		// labelId is a string resource id, resolved here through the context.
		view.setLabel(getContext().getString(item.labelId));
		view.setIcon(item.iconId);
		view.setBackgroundResource(item.colorId);
		view.setGridType(item.type);
		return view;
	}
}
