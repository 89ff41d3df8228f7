// Stand-in for the map SDK's MapView: a ViewGroup that keeps the map centre and zoom, its
// overlays and its child views. Geo positions map to pixels linearly around the centre
// (256 * 2^zoom pixels for 360 degrees); a tap goes to the overlays, top first, else to the
// registered MKMapTouchListener. Draws no map tiles.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private final MapController mController = new MapController(this);
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private GeoPoint mCenter = new GeoPoint(0, 0);
	private float mZoom = 12;
	private MKMapTouchListener mTouchListener;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	void setCenter(GeoPoint center) {
		mCenter = center;
		requestLayout();
	}

	void setZoom(float zoom) {
		mZoom = Math.max(3, Math.min(19, zoom));
		requestLayout();
	}

	/**
	 * Ignores its argument in this stub, while the SDK's MapView turns its real-time traffic layer
	 * on or off with it.
	 */
	public void setTraffic(boolean traffic) {
	}

	public void regMapTouchListner(MKMapTouchListener listener) {
		mTouchListener = listener;
	}

	public void refresh() {
		requestLayout();
		invalidate();
	}

	/**
	 * Empty in this stub, as is onResume, while the SDK's MapView pauses and resumes its map
	 * rendering with these calls.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		mOverlays.clear();
		removeAllViews();
	}

	/**
	 * Writes nothing into the bundle in this stub, while the SDK's MapView saves the map's state
	 * there.
	 */
	public void onSaveInstanceState(Bundle outState) {
	}

	private double pixelsPerDegree() {
		return 256 * Math.pow(2, mZoom) / 360.0;
	}

	/** Screen position of a geo point in this view. */
	public Point toPixels(GeoPoint point) {
		double ppd = pixelsPerDegree();
		return new Point(
				(int) Math.round(getWidth() / 2.0 + (point.getLongitudeE6() - mCenter.getLongitudeE6()) / 1e6 * ppd),
				(int) Math.round(getHeight() / 2.0 - (point.getLatitudeE6() - mCenter.getLatitudeE6()) / 1e6 * ppd));
	}

	/** Geo point under a screen position of this view. */
	private GeoPoint fromPixels(int x, int y) {
		double ppd = pixelsPerDegree();
		return new GeoPoint((int) Math.round(mCenter.getLatitudeE6() - (y - getHeight() / 2.0) / ppd * 1e6),
				(int) Math.round(mCenter.getLongitudeE6() + (x - getWidth() / 2.0) / ppd * 1e6));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		GeoPoint point = fromPixels((int) event.getX(), (int) event.getY());
		for (int i = mOverlays.size() - 1; i >= 0; i--) {
			if (mOverlays.get(i).onTap(point, this)) {
				return true;
			}
		}
		if (mTouchListener != null) {
			mTouchListener.onMapClick(point);
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	/** A child with MapView.LayoutParams stands with its bottom centre on its geo point. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			LayoutParams params = child.getLayoutParams() instanceof LayoutParams
					? (LayoutParams) child.getLayoutParams() : null;
			if (params != null && params.point != null) {
				Point p = toPixels(params.point);
				child.layout(p.x - w / 2, p.y - h - params.y, p.x - w / 2 + w, p.y - params.y);
			} else {
				child.layout(0, 0, w, h);
			}
		}
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public GeoPoint point;
		/** Pixels the child stands above its point. */
		public int y;

		public LayoutParams(int width, int height, GeoPoint point, int y) {
			super(width, height);
			this.point = point;
			this.y = y;
		}
	}
}
