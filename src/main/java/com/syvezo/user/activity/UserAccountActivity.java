/*
 * Shows the login user's id, name and phone through formatted label strings, read once from
 * UserManager when the screen is created. A logged-in user is required, since getLoginUser's
 * result is used directly. A missing phone is shown as an empty value, not as null.
 */
package com.syvezo.user.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvezo.user.R;
import com.syvezo.user.model.UserInfo;
import com.syvezo.user.utils.UserManager;

/**
 * The login user's account: account number, name and bound phone.
 */
public class UserAccountActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_account);
		UserInfo user = UserManager.getInstance().getLoginUser();
		((TextView) findViewById(R.id.account_id)).setText(
				getString(R.string.user_id_label, user.getId()));
		((TextView) findViewById(R.id.account_name)).setText(
				getString(R.string.user_name_label, user.getUserName()));
		((TextView) findViewById(R.id.account_phone)).setText(
				getString(R.string.user_phone_label, user.getPhone() == null ? "" : user.getPhone()));
	}

	public void back(View v) {
		onBackPressed();
	}
}
