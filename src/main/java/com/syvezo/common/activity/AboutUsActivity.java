/*
 * Shows the app's version name, read from the package manager, on a single screen.
 */
package com.syvezo.common.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvezo.common.R;

/**
 * About the app: shows its version.
 */
public class AboutUsActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);

		String version;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package cannot be found the version is left blank instead of failing.
			version = "";
		}
		((TextView) findViewById(R.id.about_version)).setText(
				getString(R.string.about_version, version));
	}

	/**
	 * Has the View parameter that an android:onClick handler needs.
	 */
	public void back(View v) {
		onBackPressed();
	}
}
