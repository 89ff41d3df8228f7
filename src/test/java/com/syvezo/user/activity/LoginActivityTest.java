/*
 * Drives LoginActivity through a good password, a wrong password and an empty field, and checks
 * what UserManager and PreferencesHelper hold afterwards. login builds the screen, fills both
 * fields and the auto-login box, and clicks. The first two checks then wait with AppRule.idleUntil
 * for the screen to finish or for the expected toast, because the reply arrives from another
 * thread. The good case also shows that the session from login travels with later calls.
 */
package com.syvezo.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;

import com.syvezo.common.AppRule;
import com.syvezo.common.utils.AsyncCallbackHandler;
import com.syvezo.common.utils.PreferencesHelper;
import com.syvezo.user.R;
import com.syvezo.user.utils.UserManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@Rule
	public AppRule app = new AppRule();

	private LoginActivity login(String name, String password, boolean auto) {
		// setup runs create, start and resume, so the views exist before they are filled.
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.login_username)).setText(name);
		((EditText) activity.findViewById(R.id.login_password)).setText(password);
		((CheckBox) activity.findViewById(R.id.login_auto)).setChecked(auto);
		activity.findViewById(R.id.login_button).performClick();
		return activity;
	}

	@Test
	public void goodLoginKeepsSessionSavesCredentialsAndOpensMain() throws Exception {
		final LoginActivity activity = login("zhangsan", "123456", true);
		// Finishing marks the success path; the checks below expect the session and the saved
		// credentials to be in place by then.
		AppRule.idleUntil(activity::isFinishing);
		UserManager userMan = UserManager.getInstance();
		assertTrue(userMan.isLogin());
		assertEquals("zhangsan", userMan.getLoginUser().getUserName());
		PreferencesHelper pref = PreferencesHelper.getInstance();
		assertEquals("zhangsan", pref.getUsername());
		assertEquals("123456", pref.getPassword());
		assertTrue(pref.isAutoLogin());
		// getNextStartedActivity removes the queued intent; on success the login screen opens the
		// main screen.
		assertEquals("com.syvezo.activity.MainActivity",
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// the session goes with later calls: the user's own details are served
		final Object[] detail = new Object[1];
		// Success should hand back the same user that getLoginUser holds. A failure leaves the
		// message string instead, and the equality check fails.
		AppRule.inBackground(() -> userMan.queryUserDetail(new AsyncCallbackHandler() {
			public void onSuccess(int code, Object data) {
				detail[0] = data;
			}

			public void onFailure(int code, String message) {
				detail[0] = message;
			}
		}));
		assertEquals(userMan.getLoginUser(), detail[0]);
		assertEquals("13800000001", userMan.getLoginUser().getPhone());
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndSavesNothing() throws Exception {
		LoginActivity activity = login("zhangsan", "wrong", true);
		// Waits for the server's own message. A wrong password must leave nothing saved, even with
		// auto-login ticked.
		AppRule.idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		assertFalse(UserManager.getInstance().isLogin());
		assertNull(PreferencesHelper.getInstance().getUsername());
		assertFalse(PreferencesHelper.getInstance().isAutoLogin());
	}

	@Test
	public void emptyFieldIsRefusedWithoutAsking() {
		LoginActivity activity = login("zhangsan", "", false);
		// No waiting: the refusal happens inside the click, and the server log shows no login
		// request.
		assertEquals(activity.getString(R.string.toast_login_empty), ShadowToast.getTextOfLatestToast());
		assertNull(StandIns.rest().last("user/login"));
		assertFalse(activity.isFinishing());
	}
}
