/*
 * The user hub: it shows the login user's name and links to the detail, account and password
 * screens. logout clears the session through UserManager and finishes with RESULT_OK. Leaving
 * through back keeps the default cancelled result, so the screen that started this one can tell a
 * logout from a plain return.
 */
package com.syvezo.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvezo.user.R;
import com.syvezo.user.utils.UserManager;

/**
 * The user page: the login user's name and the way to the details, account and password pages.
 * Logging out returns RESULT_OK to the caller.
 */
public class UserActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		((TextView) findViewById(R.id.user_name)).setText(
				UserManager.getInstance().getLoginUser().getUserName());
	}

	public void toUserDetail(View v) {
		startActivity(new Intent(this, UserDetailActivity.class));
	}

	public void toUserAccount(View v) {
		startActivity(new Intent(this, UserAccountActivity.class));
	}

	public void toChangePassword(View v) {
		startActivity(new Intent(this, ChangePasswordActivity.class));
	}

	public void logout(View v) {
		UserManager.getInstance().logout();
		setResult(RESULT_OK);
		finish();
	}

	public void back(View v) {
		onBackPressed();
	}
}
