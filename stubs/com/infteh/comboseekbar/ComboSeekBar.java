// Stand-in for the ComboSeekBar widget library (not served): a row of labelled steps, one of them
// selected; a click on a step selects it and reports its position to the item click listener.
package com.infteh.comboseekbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class ComboSeekBar extends LinearLayout {
	private static final int COLOR_SELECTED = Color.rgb(0x1E, 0x88, 0xE5);
	private static final int COLOR_STEP = Color.rgb(0xCF, 0xD8, 0xDC);
	private AdapterView.OnItemClickListener mListener;

	public ComboSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setAdapter(List<String> labels) {
		removeAllViews();
		for (int i = 0; i < labels.size(); i++) {
			final int position = i;
			TextView step = new TextView(getContext());
			step.setText(labels.get(i));
			step.setGravity(Gravity.CENTER);
			step.setTextColor(Color.BLACK);
			step.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelection(position);
					if (mListener != null) {
						mListener.onItemClick(null, v, position, position);
					}
				}
			});
			addView(step, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	public void setSelection(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == position);
			getChildAt(i).setBackgroundColor(i == position ? COLOR_SELECTED : COLOR_STEP);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListener = listener;
	}
}
