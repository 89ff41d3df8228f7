/*
 * Main screen with home, nearby and user tabs, each backed by a fragment; it also checks for
 * updates over Wi-Fi, syncs feedback and reports resume and pause to analytics.
 */
package com.syvezo.activity;

import android.os.Bundle;

import com.syvezo.common.WaybookApp;
import com.syvezo.common.activity.FragmentTabActivity;
import com.syvezo.common.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import insigma.waybook.jinan.R;

public class MainActivity extends FragmentTabActivity {

	private long	firstime;

	@Override
	protected void setOnContentView() {
		setContentView(R.layout.activity_new_main);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/***** 版本更新 ********/
		UmengUpdateAgent.setDeltaUpdate(false);
		UmengUpdateAgent.setUpdateOnlyWifi(true);
		UmengUpdateAgent.update(this);

		FeedbackAgent agent = new FeedbackAgent(this);
		agent.sync();

		addTab("首页", R.drawable.tab_home, HomeFragment.class, null);
		addTab("附近", R.drawable.tab_nearby, NearbyFragment.class, null);
		addTab("我的", R.drawable.tab_user, UserFragment.class, null);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		long secondtime = System.currentTimeMillis();
		// Back exits only when pressed within 3000 ms of the last hint. For example, a press at
		// time t shows the hint and stores t, and a second press at t+2000 terminates the app,
		// while one at t+4000 shows the hint again. firstime starts at 0, so the first press
		// always shows the hint.
		if (secondtime - firstime > 3000) {
			Utils.showLong(R.string.app_exit);
			firstime = System.currentTimeMillis();
		} else {
			WaybookApp.getInstance().onTerminate();
			super.onBackPressed();
		}
	}
}
