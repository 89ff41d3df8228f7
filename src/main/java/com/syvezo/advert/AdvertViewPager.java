/*
 * ViewPager with page-named wrappers over the current item and the adapter size, for a host that
 * turns the advert pages itself.
 */
package com.syvezo.advert;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager of advert pages, turned page by page by its host.
 */
public class AdvertViewPager extends ViewPager {

	public AdvertViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCurrentPage(int page) {
		setCurrentItem(page);
	}

	public int getCurrentPage() {
		return getCurrentItem();
	}

	public int getPageCount() {
		// Returns 0 while no adapter is set, so a host can check for pages before turning.
		return getAdapter() == null ? 0 : getAdapter().getCount();
	}
}
