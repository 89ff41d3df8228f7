/*
 * Shows the cached login user at once, then redraws with the server's copy when queryUserDetail
 * answers. To change the portrait, it picks an image through ACTION_GET_CONTENT, turns the result
 * into a file path, and uploads it behind a modal dialog. It then redraws from the returned user,
 * whose new portrait path gives a new image URL. RESULT_OK is set only after a successful upload,
 * so the caller reloads only when the portrait really changed.
 */
package com.syvezo.user.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvezo.common.utils.AsyncCallbackHandler;
import com.syvezo.common.utils.Utils;
import com.syvezo.user.R;
import com.syvezo.user.model.UserInfo;
import com.syvezo.user.utils.UserManager;

/**
 * The login user's details and portrait. A picked picture is uploaded as the new portrait; a
 * successful upload sets RESULT_OK so the caller reloads the portrait.
 */
public class UserDetailActivity extends Activity {
	private static final int REQUEST_PICK_IMAGE = 1;

	private ImageView mPortrait;
	private ProgressDialog mProgressDialog;
	private DisplayImageOptions mDispOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_detail);
		mPortrait = (ImageView) findViewById(R.id.user_portrait);
		// Both the stub and the empty-URI image are the default portrait, so a user with no
		// portrait (null URL) still shows one; images are also cached in memory across redraws.
		mDispOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.userimage)
				.showImageForEmptyUri(R.drawable.userimage).cacheInMemory().build();
		// Drawn from the cached user first, so the fields aren't blank while the request runs.
		showUser(UserManager.getInstance().getLoginUser());
		UserManager.getInstance().queryUserDetail(new AsyncCallbackHandler() {
			@Override
			public void onSuccess(int requestCode, Object data) {
				showUser((UserInfo) data);
			}

			@Override
			public void onFailure(int code, String message) {
				Utils.showShort(message);
			}
		});
	}

	/**
	 * Fills the text fields from the given user but takes the portrait URL from UserManager's
	 * stored login user.
	 */
	private void showUser(UserInfo user) {
		((TextView) findViewById(R.id.user_name)).setText(
				getString(R.string.user_name_label, user.getUserName()));
		((TextView) findViewById(R.id.user_nick)).setText(
				getString(R.string.user_nick_label, text(user.getNickName())));
		((TextView) findViewById(R.id.user_phone)).setText(
				getString(R.string.user_phone_label, text(user.getPhone())));
		((TextView) findViewById(R.id.user_email)).setText(
				getString(R.string.user_email_label, text(user.getEmail())));
		ImageLoader.getInstance().displayImage(UserManager.getInstance().getPortraitUrl(),
				mPortrait, mDispOptions);
	}

	/**
	 * Turns a missing field into an empty string, so the label shows a blank instead of null.
	 */
	private static String text(String value) {
		return value == null ? "" : value;
	}

	public void changePortrait(View v) {
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		startActivityForResult(pick, REQUEST_PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Skips other requests, a cancelled pick and a result with no URI.
		if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null
				|| data.getData() == null)
			return;
		String path = pathOf(data.getData());
		// A URI that resolves to no file path stops here silently, with no upload and no message.
		if (path == null)
			return;
		// Not cancelable, so a second pick can't start while this upload runs.
		mProgressDialog = ProgressDialog.show(this, null,
				getString(R.string.user_portrait_uploading), false, false);
		UserManager.getInstance().uploadPortrait(path, new AsyncCallbackHandler() {
			@Override
			public void onSuccess(int requestCode, Object data) {
				mProgressDialog.dismiss();
				Utils.showShort(R.string.toast_portrait_uploaded);
				showUser((UserInfo) data);
				// Sets the result without finishing, so the user stays here and the result is
				// delivered when this screen later closes.
				setResult(RESULT_OK);
			}

			@Override
			public void onFailure(int code, String message) {
				mProgressDialog.dismiss();
				Utils.showShort(message);
			}
		});
	}

	/** The file behind a picked image: a file URI's path or the media store's data column. */
	private String pathOf(Uri uri) {
		// A file URI already carries the path.
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		// Other URIs are queried for the media store's DATA column; null comes back when there is
		// no cursor or no row.
		Cursor c = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
				null, null, null);
		if (c == null)
			return null;
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			// Closed in finally, so the cursor is released on every return path.
			c.close();
		}
	}

	public void back(View v) {
		onBackPressed();
	}
}
