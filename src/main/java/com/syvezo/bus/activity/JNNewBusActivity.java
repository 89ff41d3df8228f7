/*
 * Main bus screen built on a TabHost with four tabs for line search, station search, favorites and
 * more. Each tab gets an inflated icon-and-label indicator. Umeng session tracking runs in
 * onResume and onPause.
 */
package com.syvezo.bus.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.syvezo.bus.R;
import com.umeng.analytics.MobclickAgent;

public class JNNewBusActivity extends FragmentActivity {

	private TabHost mTabHost;
	
	private View[] mTabs = new View[5];
	/**
	 * Labels, icons and fragment container ids are parallel arrays read at the same index, and the
	 * loop length comes from mLabelIds, so the other arrays need at least as many entries.
	 */
	private int[] mLabelIds = new int[] {
		R.string.bus_line_search,
		R.string.bus_station_search,
		R.string.bus_favorite_store,
		R.string.more
	};
	private int[] mIconIds = new int[] {
			R.drawable.tab_busline,
			R.drawable.tab_busstation,
			R.drawable.tab_busfavor,
			R.drawable.tab_more
	};
	private int[] mFragmentIds = new int[] {
			R.id.bus_line_fragment,
			R.id.bus_station_fragment,
			R.id.bus_store_fragment,
			R.id.bus_more_fragment
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jn_new_bus);
		mTabHost = (TabHost) findViewById(R.id.tabhost);
		// Required before addTab when the TabHost is found by id instead of through a TabActivity.
		mTabHost.setup();
		
		for(int i=0; i<mLabelIds.length; i++) {
			mTabs[i] = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
			ImageView ivIcon = (ImageView) mTabs[i].findViewById(R.id.tab_icon);
			ivIcon.setImageResource(mIconIds[i]);
			TextView tvLabel = (TextView) mTabs[i].findViewById(R.id.tab_label);
			tvLabel.setText(getString(mLabelIds[i]));
			// Each tab is tagged by its label text, and its content is a view id already inside
			// this layout.
			mTabHost.addTab(mTabHost.newTabSpec(getString(mLabelIds[i]))
					.setIndicator(mTabs[i]).setContent(mFragmentIds[i]));
		}
	}

	public void back(View view) {
		onBackPressed();
	}
	
	@Override
	public void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
}
