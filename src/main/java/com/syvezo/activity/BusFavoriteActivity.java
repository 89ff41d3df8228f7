/*
 * Shows the bus favourites layout in a fragment activity; back(View) does what the back key does.
 */
package com.syvezo.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import insigma.waybook.jinan.R;

public class BusFavoriteActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_favorite);
	}

	public void back(View v) {
		onBackPressed();
	}
}
