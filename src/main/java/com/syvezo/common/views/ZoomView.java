package com.syvezo.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Container whose content is zoomed by a two-finger pinch and moved by dragging.
 */
public class ZoomView extends FrameLayout {
	private static final float MIN_SCALE = 0.5f;
	private static final float MAX_SCALE = 3f;

	private float mScale = 1f;
	private float mLastX;
	private float mLastY;
	private final ScaleGestureDetector mScaleDetector;

	public ZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						mScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
						for (int i = 0; i < getChildCount(); i++) {
							View child = getChildAt(i);
							child.setPivotX(0);
							child.setPivotY(0);
							child.setScaleX(mScale);
							child.setScaleY(mScale);
						}
						return true;
					}
				});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return ev.getPointerCount() > 1 || ev.getActionMasked() == MotionEvent.ACTION_MOVE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mLastX = event.getX();
			mLastY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
				&& !mScaleDetector.isInProgress()) {
			scrollBy((int) (mLastX - event.getX()), (int) (mLastY - event.getY()));
			mLastX = event.getX();
			mLastY = event.getY();
		}
		return true;
	}

	@Override
	protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
		// the content keeps its own size; what does not fit is reached by dragging
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
	}
}
