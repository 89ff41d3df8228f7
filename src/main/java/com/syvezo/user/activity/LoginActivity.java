/*
 * Fills the form from saved preferences. login checks the input, shows a progress dialog and calls
 * UserManager.login. The credentials and the auto-login choice are written to preferences only
 * after the server accepts them, so a failed attempt leaves the saved values untouched. The main
 * screen is started by class name, so this screen needs no compile-time reference to it.
 */
package com.syvezo.user.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.syvezo.common.utils.AsyncCallbackHandler;
import com.syvezo.common.utils.PreferencesHelper;
import com.syvezo.common.utils.Utils;
import com.syvezo.user.R;
import com.syvezo.user.utils.UserManager;

/**
 * Login: on success the name, password and auto-login choice are saved and the main screen opens.
 */
public class LoginActivity extends Activity {
	private static final String MAIN_ACTIVITY_NAME = "com.syvezo.activity.MainActivity";

	private EditText mUsername;
	private EditText mPassword;
	private CheckBox mAutoLogin;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		PreferencesHelper pref = PreferencesHelper.getInstance();
		mUsername = (EditText) findViewById(R.id.login_username);
		mPassword = (EditText) findViewById(R.id.login_password);
		mAutoLogin = (CheckBox) findViewById(R.id.login_auto);
		mUsername.setText(pref.getUsername());
		mPassword.setText(pref.getPassword());
		mAutoLogin.setChecked(pref.isAutoLogin());
	}

	public void login(View v) {
		// The name is trimmed; the password is kept exactly as typed.
		final String username = mUsername.getText().toString().trim();
		final String password = mPassword.getText().toString();
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			Utils.showShort(R.string.toast_login_empty);
			return;
		}
		// Read before the request, so the choice saved is the one in place when login was pressed.
		final boolean autoLogin = mAutoLogin.isChecked();
		// Not cancelable, so the user cannot leave or submit again until a callback dismisses it.
		mProgressDialog = ProgressDialog.show(this, null, getString(R.string.login_progress), false,
				false);
		UserManager.getInstance().login(username, password, new AsyncCallbackHandler() {
			@Override
			public void onSuccess(int requestCode, Object data) {
				mProgressDialog.dismiss();
				PreferencesHelper pref = PreferencesHelper.getInstance();
				pref.updateUsername(username);
				pref.updatePassword(password);
				pref.updateAutoLogin(autoLogin);
				startActivity(new Intent().setClassName(LoginActivity.this, MAIN_ACTIVITY_NAME));
				finish();
			}

			@Override
			public void onFailure(int code, String message) {
				mProgressDialog.dismiss();
				Utils.showShort(message);
			}
		});
	}
}
