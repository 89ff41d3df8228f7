/*
 * Generic container that builds a fragment from a class name with Fragment.instantiate and adds it
 * to the layout's container.
 */
package com.syvezo.bus.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.syvezo.bus.R;

/**
 * Hosts the fragment whose class name comes in the extra "fragment_class".
 */
public class BusFragmentActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_fragment);
		// Done only on first creation: after a restart the fragment manager restores the fragment
		// itself, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra("fragment_class"));
			getSupportFragmentManager().beginTransaction().add(R.id.bus_fragment_container, fragment).commit();
		}
	}

	public void back(View v) {
		onBackPressed();
	}
}
