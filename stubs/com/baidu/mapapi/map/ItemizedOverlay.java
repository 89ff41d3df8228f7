// Stand-in for the map SDK's ItemizedOverlay: a layer of markers; a tap within a marker's
// bounds (the marker drawable's size, standing on its point) calls onTap(index).
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private static final int MIN_MARKER_SIZE = 24;
	private final Drawable mMarker;
	private final List<Item> mItems = new ArrayList<Item>();

	/**
	 * The map view is not kept here; the SDK's overlay draws its markers on it.
	 */
	public ItemizedOverlay(Drawable marker, MapView mapView) {
		mMarker = marker;
	}

	public void addItem(Item item) {
		mItems.add(item);
	}

	public void removeAll() {
		mItems.clear();
	}

	public Item getItem(int index) {
		return mItems.get(index);
	}

	public int size() {
		return mItems.size();
	}

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		int w = Math.max(MIN_MARKER_SIZE, mMarker == null ? 0 : mMarker.getIntrinsicWidth());
		int h = Math.max(MIN_MARKER_SIZE, mMarker == null ? 0 : mMarker.getIntrinsicHeight());
		Point tap = mapView.toPixels(point);
		for (int i = mItems.size() - 1; i >= 0; i--) {
			Point p = mapView.toPixels(mItems.get(i).getPoint());
			if (Math.abs(tap.x - p.x) <= w / 2 && tap.y <= p.y && tap.y >= p.y - h) {
				return onTap(i);
			}
		}
		return false;
	}
}
