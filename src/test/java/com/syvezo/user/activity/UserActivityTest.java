/*
 * Covers the logged-in user's screens: logout, password change and portrait upload. logIn runs
 * before each test so that UserManager holds a session. The password test logs out and in again to
 * prove the server took the new password. The portrait test plays the picker's part by handing a
 * PNG file back as the result of the content pick.
 */
package com.syvezo.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.syvezo.common.AppRule;
import com.syvezo.user.R;
import com.syvezo.user.utils.UserManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {
	@Rule
	public AppRule app = new AppRule();

	@Before
	public void logIn() throws Exception {
		// AppRule.login returns whether the server accepted the password; every test below needs a
		// live session.
		assertTrue(AppRule.login("123456"));
	}

	@Test
	public void logoutReturnsResultOk() {
		Activity activity = Robolectric.buildActivity(UserActivity.class).setup().get();
		activity.findViewById(R.id.user_logout_btn).performClick();
		// The click alone must set RESULT_OK, finish the screen and clear the session; no waiting
		// is done.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		assertFalse(UserManager.getInstance().isLogin());
	}

	private static Activity changePassword(String old, String password) {
		Activity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.password_old)).setText(old);
		((EditText) activity.findViewById(R.id.password_new)).setText(password);
		activity.findViewById(R.id.password_submit).performClick();
		return activity;
	}

	@Test
	public void changePasswordRefusesAWrongOldOneThenChangesIt() throws Exception {
		// A wrong old password is refused by the server with its message, and the screen stays
		// open.
		Activity activity = changePassword("000000", "abcdef");
		AppRule.idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());

		// The same new password with the right old one; the screen closes only once the change
		// succeeds.
		final Activity done = changePassword("123456", "abcdef");
		AppRule.idleUntil(done::isFinishing);
		assertEquals(done.getString(R.string.toast_password_changed), ShadowToast.getTextOfLatestToast());
		UserManager.getInstance().logout();
		// The old password now fails and the new one works, which holds only if the change reached
		// the server.
		assertFalse(AppRule.login("123456"));
		assertTrue(AppRule.login("abcdef"));
	}

	@Test
	public void portraitUploadReturnsResultOk() throws Exception {
		File file = File.createTempFile("portrait", ".png");
		FileOutputStream out = new FileOutputStream(file);
		// A real 64x64 PNG, so decoding the picked image on its way to upload can succeed.
		Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		final Activity activity = Robolectric.buildActivity(UserDetailActivity.class).setup().get();
		activity.findViewById(R.id.user_portrait_btn).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Hands the file's URI back as the result of the pick.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		AppRule.idleUntil(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);
		assertNotNull(StandIns.rest().last("user/portrait").part("file"));
		// After the upload the portrait URL carries a version query, here v=1 for user 1.
		assertTrue(UserManager.getInstance().getPortraitUrl().endsWith("/user/1/portrait?v=1"));
	}
}
