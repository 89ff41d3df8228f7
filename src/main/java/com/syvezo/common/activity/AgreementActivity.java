/*
 * A first-run gate: the user either accepts and goes on into the app or leaves.
 */
package com.syvezo.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.syvezo.common.R;
import com.syvezo.common.utils.PreferencesHelper;

/**
 * Shown on first run: accepting stores it (PreferencesHelper.updateNotified) and goes on to the
 * splash; declining leaves the app.
 */
public class AgreementActivity extends Activity {
	/**
	 * Started by class name, so this module compiles without that class; a rename there breaks
	 * only at run time.
	 */
	private static final String INIT_ACTIVITY_NAME = "com.syvezo.activity.InitActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
	}

	public void accept(View v) {
		PreferencesHelper.getInstance().updateNotified();
		startActivity(new Intent().setClassName(this, INIT_ACTIVITY_NAME));
		// Finishing keeps Back from returning to the agreement.
		finish();
	}

	public void decline(View v) {
		finish();
	}
}
