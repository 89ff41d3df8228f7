/*
 * Tabs are kept in mTabs in the order they are added, and each indicator's click switches tabs by
 * its index. setCurrentTab hides the old fragment and adds or shows the new one in one
 * transaction. addTab works only after onCreate has set mTabBar.
 */
package com.syvezo.common.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvezo.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity with a row of tabs, each showing a fragment. The subclass's setOnContentView sets a
 * layout holding a ViewGroup @android:id/tabs (the indicators, R.layout.fragment_tab_indicator with
 * tab_icon and tab_label, are added there) and a container @android:id/tabcontent for the
 * fragments. The first tab added is shown; a fragment is made when its tab is first shown and kept.
 */
public abstract class FragmentTabActivity extends FragmentActivity {
	private static class Tab {
		String tag;
		Class<?> cls;
		Bundle args;
		Fragment fragment;
		View indicator;
	}

	private final List<Tab> mTabs = new ArrayList<Tab>();
	/**
	 * -1 means no tab is shown yet; the first addTab then shows tab 0.
	 */
	private int mCurrent = -1;
	private ViewGroup mTabBar;

	protected abstract void setOnContentView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setOnContentView();
		mTabBar = (ViewGroup) findViewById(android.R.id.tabs);
	}

	public void addTab(String label, int iconId, Class<?> cls, Bundle args) {
		final Tab tab = new Tab();
		tab.tag = label;
		tab.cls = cls;
		tab.args = args;
		// Inflated against the tab bar for its layout params but not attached; addView below
		// attaches it.
		tab.indicator = LayoutInflater.from(this).inflate(R.layout.fragment_tab_indicator, mTabBar, false);
		((ImageView) tab.indicator.findViewById(R.id.tab_icon)).setImageResource(iconId);
		((TextView) tab.indicator.findViewById(R.id.tab_label)).setText(label);
		// The index is captured now, so the click keeps pointing at this tab's position in mTabs.
		final int index = mTabs.size();
		tab.indicator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentTab(index);
			}
		});
		mTabBar.addView(tab.indicator);
		mTabs.add(tab);
		if (mCurrent < 0)
			setCurrentTab(0);
	}

	public void setCurrentTab(int index) {
		// Selecting the current tab or an index out of range does nothing.
		if (index == mCurrent || index < 0 || index >= mTabs.size())
			return;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mCurrent >= 0) {
			Tab old = mTabs.get(mCurrent);
			old.indicator.setSelected(false);
			// Fragments are hidden, not removed, so their views and state survive a switch.
			if (old.fragment != null)
				ft.hide(old.fragment);
		}
		Tab tab = mTabs.get(index);
		if (tab.fragment == null) {
			tab.fragment = Fragment.instantiate(this, tab.cls.getName(), tab.args);
			// The label serves as the fragment's tag.
			ft.add(android.R.id.tabcontent, tab.fragment, tab.tag);
		} else {
			ft.show(tab.fragment);
		}
		tab.indicator.setSelected(true);
		mCurrent = index;
		ft.commit();
	}
}
