/*
 * A plain FrameLayout with only the inflation constructor, so it can be declared in layouts but
 * not created from code with just a context.
 */
package com.syvezo.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container of the bus line graph.
 */
public class ZoomView extends FrameLayout {
	public ZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
