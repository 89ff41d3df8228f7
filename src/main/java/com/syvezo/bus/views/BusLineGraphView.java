/*
 * Station names are child TextViews laid out in equal columns of mGap, bus markers are child
 * ImageViews placed in the top row, and onDraw paints the track with a dot under each station.
 * setBusLineAndOnOff rebuilds every child; updateBuses swaps only the markers, and layout reads
 * each bus's station index and progress from the marker's tag.
 */
package com.syvezo.bus.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvezo.bus.R;
import com.syvezo.bus.model.BusInfo;
import com.syvezo.bus.model.BusLine;

import java.util.ArrayList;
import java.util.List;

/**
 * A line's stations side by side along a track, the get-on station green and the get-off station
 * red, and a marker above the track for each bus between the stations it runs between.
 */
public class BusLineGraphView extends ViewGroup {
	private static final int COLOR_ON = Color.rgb(0x43, 0xA0, 0x47);
	private static final int COLOR_OFF = Color.rgb(0xE5, 0x39, 0x35);

	private final int mGap;
	private final int mBusRow;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<TextView> mStationViews = new ArrayList<TextView>();
	private final List<ImageView> mBusViews = new ArrayList<ImageView>();

	public BusLineGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Sizes are dp converted by the screen density, so the columns look the same on every
		// screen: at density 2 a column is 80 pixels.
		mGap = (int) (40 * density);
		mBusRow = (int) (32 * density);
		mPaint.setStrokeWidth(4 * density);
		mPaint.setColor(Color.GRAY);
		// A ViewGroup skips onDraw unless this flag is cleared, and the track is drawn there.
		setWillNotDraw(false);
	}

	public void setBusLineAndOnOff(BusLine line, int getOn, int getOff) {
		removeAllViews();
		mStationViews.clear();
		mBusViews.clear();
		for (int i = 0; i < line.getStations().size(); i++) {
			TextView name = new TextView(getContext());
			// One em wide, so each name stacks down its narrow column.
			name.setEms(1);
			name.setText(line.getStations().get(i).getStationName());
			// A station that is both get-on and get-off shows green; -1 for either colours no
			// station.
			name.setTextColor(i == getOn ? COLOR_ON : i == getOff ? COLOR_OFF : Color.BLACK);
			mStationViews.add(name);
			addView(name);
		}
		requestLayout();
	}

	public void updateBuses(List<BusInfo> buses) {
		for (ImageView bus : mBusViews) {
			removeView(bus);
		}
		mBusViews.clear();
		for (BusInfo info : buses) {
			ImageView bus = new ImageView(getContext());
			bus.setImageResource(R.drawable.bus_map);
			bus.setTag(info);
			mBusViews.add(bus);
			addView(bus);
		}
		requestLayout();
	}

	private int stationX(float position) {
		// Centre of a column position: at density 2, position 2.5 gives paddingLeft + 200 + 40,
		// halfway between stations 2 and 3, which is how a bus's progress places its marker.
		return getPaddingLeft() + (int) (position * mGap) + mGap / 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured without limits, so names and markers take their natural size.
		measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int nameHeight = 0;
		for (TextView name : mStationViews) {
			nameHeight = Math.max(nameHeight, name.getMeasuredHeight());
		}
		// The parent's specs are ignored: the width is one column per station, and the height is
		// two bus rows plus the tallest name.
		setMeasuredDimension(getPaddingLeft() + mStationViews.size() * mGap + getPaddingRight(),
				getPaddingTop() + 2 * mBusRow + nameHeight + getPaddingBottom());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int top = getPaddingTop();
		for (int i = 0; i < mStationViews.size(); i++) {
			View name = mStationViews.get(i);
			int x = stationX(i) - name.getMeasuredWidth() / 2;
			name.layout(x, top + 2 * mBusRow, x + name.getMeasuredWidth(), top + 2 * mBusRow
					+ name.getMeasuredHeight());
		}
		for (ImageView bus : mBusViews) {
			BusInfo info = (BusInfo) bus.getTag();
			int x = stationX(info.getStationIndex() + info.getProgress()) - bus.getMeasuredWidth() / 2;
			bus.layout(x, top, x + bus.getMeasuredWidth(), top + bus.getMeasuredHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mStationViews.isEmpty()) {
			return;
		}
		// The track runs halfway down the second bus row, above the names, which start two rows
		// down.
		float y = getPaddingTop() + 1.5f * mBusRow;
		canvas.drawLine(stationX(0), y, stationX(mStationViews.size() - 1), y, mPaint);
		for (int i = 0; i < mStationViews.size(); i++) {
			canvas.drawCircle(stationX(i), y, mPaint.getStrokeWidth() * 1.5f, mPaint);
		}
	}
}
