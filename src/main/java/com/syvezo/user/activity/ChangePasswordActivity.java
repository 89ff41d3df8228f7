/*
 * Reads the old and new passwords and, when both are non-empty, passes them to
 * UserManager.changePassword. On success it shows a toast and closes. On failure it shows the
 * server's message and keeps the fields for another try.
 */
package com.syvezo.user.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.syvezo.common.utils.AsyncCallbackHandler;
import com.syvezo.common.utils.Utils;
import com.syvezo.user.R;
import com.syvezo.user.utils.UserManager;

/**
 * Changes the login user's password.
 */
public class ChangePasswordActivity extends Activity {
	private EditText mOld;
	private EditText mNew;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		mOld = (EditText) findViewById(R.id.password_old);
		mNew = (EditText) findViewById(R.id.password_new);
	}

	public void submit(View v) {
		String oldPassword = mOld.getText().toString();
		String newPassword = mNew.getText().toString();
		// Only emptiness is checked here; whether the old password is correct is left to the
		// server.
		if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword)) {
			Utils.showShort(R.string.toast_password_empty);
			return;
		}
		UserManager.getInstance().changePassword(oldPassword, newPassword,
				new AsyncCallbackHandler() {
					@Override
					public void onSuccess(int requestCode, Object data) {
						Utils.showShort(R.string.toast_password_changed);
						finish();
					}

					@Override
					public void onFailure(int code, String message) {
						Utils.showShort(message);
					}
				});
	}

	public void back(View v) {
		onBackPressed();
	}
}
