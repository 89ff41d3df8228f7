// Stand-in for the SlidingMenu library (not served by Maven Central): a side menu laid over the
// activity's content. It takes the content view over, shows the menu with its shadow at the left
// edge, leaves the behind offset of the content visible (dimmed by the fade degree; a tap there
// closes the menu), and is opened and closed by calls.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;

	public static final int TOUCHMODE_MARGIN = 0;

	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout mContent;
	private final LinearLayout mBehind;
	private final FrameLayout mMenuFrame;
	private final View mShadow;
	private final View mOffset;

	public SlidingMenu(Activity activity) {
		super(activity);
		mContent = new FrameLayout(activity);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mBehind = new LinearLayout(activity);
		mBehind.setOrientation(LinearLayout.HORIZONTAL);
		mMenuFrame = new FrameLayout(activity);
		mMenuFrame.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		mShadow = new View(activity);
		mShadow.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
		mOffset = new View(activity);
		mOffset.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
		mOffset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent();
			}
		});
		mBehind.addView(mMenuFrame);
		mBehind.addView(mShadow);
		mBehind.addView(mOffset);
		mBehind.setVisibility(GONE);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * The menu is laid out from the left edge: menu, shadow, then the uncovered offset (LEFT, the
	 * only side the app asks for).
	 */
	public void setMode(int mode) {
	}

	/**
	 * The menu opens only through showMenu here; the touch mode is accepted for the callers.
	 */
	public void setTouchModeAbove(int mode) {
	}

	public void setShadowWidthRes(int resId) {
		mShadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
		mShadow.requestLayout();
	}

	public void setShadowDrawable(int resId) {
		mShadow.setBackgroundResource(resId);
	}

	public void setBehindOffsetRes(int resId) {
		mOffset.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
		mOffset.requestLayout();
	}

	public void setFadeDegree(float degree) {
		mOffset.setBackgroundColor(Color.argb((int) (degree * 255), 0, 0, 0));
	}

	/**
	 * Moves the activity's content view into this menu and puts the menu in its place; the window's
	 * title and decor stay as they are.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		while (parent.getChildCount() > 0) {
			View child = parent.getChildAt(0);
			parent.removeViewAt(0);
			mContent.addView(child);
		}
		parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.FILL));
	}

	/**
	 * Inflates the menu layout. The activity is the inflater's factory, so a FragmentActivity
	 * builds the layout's fragment elements itself.
	 */
	public void setMenu(int layoutResId) {
		LayoutInflater inflater = LayoutInflater.from(getContext()).cloneInContext(getContext());
		if (getContext() instanceof LayoutInflater.Factory) {
			inflater.setFactory((LayoutInflater.Factory) getContext());
		}
		mMenuFrame.removeAllViews();
		mMenuFrame.addView(inflater.inflate(layoutResId, mMenuFrame, false));
	}

	public boolean isMenuShowing() {
		return mBehind.getVisibility() == VISIBLE;
	}

	public void showMenu(boolean animate) {
		mBehind.setVisibility(VISIBLE);
	}

	public void showContent() {
		mBehind.setVisibility(GONE);
	}
}
