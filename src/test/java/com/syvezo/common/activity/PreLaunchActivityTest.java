/*
 * Tests the launch path and the version information. A first launch goes from PreLaunchActivity to
 * AgreementActivity. Accepting stores the notified flag and opens InitActivity, and later launches
 * go straight there. After launch both REST clients send the same version header, and the about
 * screen shows the version. InitActivity is named by a string because only its class name is
 * compared.
 */
package com.syvezo.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.syvezo.common.AppRule;
import com.syvezo.common.R;
import com.syvezo.common.net.http.WBHttpRestClient;
import com.syvezo.common.utils.PreferencesHelper;
import com.syvezo.user.rest.UserRestClient;

import org.apache.http.Header;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class PreLaunchActivityTest {
	private static final String INIT = "com.syvezo.activity.InitActivity";

	@Rule
	public AppRule app = new AppRule();

	@Test
	public void firstRunShowsAgreementAcceptingGoesToSplashAndLaterLaunchSkipsIt() {
		// On a first run nothing is stored yet, so the agreement opens and the launcher finishes.
		Activity pre = Robolectric.buildActivity(PreLaunchActivity.class).setup().get();
		Intent next = shadowOf(pre).getNextStartedActivity();
		assertEquals(AgreementActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(pre.isFinishing());

		Activity agreement = Robolectric.buildActivity(AgreementActivity.class, next).setup().get();
		agreement.findViewById(R.id.agreement_accept).performClick();
		// Accepting stores the flag that a later PreLaunchActivity checks to skip the agreement.
		assertTrue(PreferencesHelper.getInstance().isNotified());
		assertEquals(INIT, shadowOf(agreement).getNextStartedActivity().getComponent().getClassName());
		assertTrue(agreement.isFinishing());

		pre = Robolectric.buildActivity(PreLaunchActivity.class).setup().get();
		assertEquals(INIT, shadowOf(pre).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void launchAddsTheVersionHeaderToBothRestClients() throws Exception {
		// Setting up the launcher is what adds the header; the requests below are sent afterwards.
		Robolectric.buildActivity(PreLaunchActivity.class).setup();
		final TextHttpResponseHandler[] handler = new TextHttpResponseHandler[1];
		AppRule.inBackground(() -> {
			// The handler is created on the background thread, together with the requests; its
			// callbacks do nothing because only the recorded requests are checked.
			handler[0] = new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int s, Header[] h, String body) {
				}

				@Override
				public void onFailure(int s, Header[] h, String body, Throwable t) {
				}
			};
			// Each client uses its own default server address and a different probe path, so
			// StandIns.rest().last can tell the two requests apart.
			WBHttpRestClient.get(WBHttpRestClient.getAbsoluteUrl(WBHttpRestClient.DEFAULT_SERVER_IP, "probe/a"), handler[0]);
			UserRestClient.get(UserRestClient.getAbsoluteUrl(UserRestClient.DEFAULT_SERVER_IP, "probe/b"), handler[0]);
		});
		// Both clients must send the identical version header value.
		assertEquals("android-insigma.waybook.jinan-1", StandIns.rest().last("probe/a").header("version"));
		assertEquals("android-insigma.waybook.jinan-1", StandIns.rest().last("probe/b").header("version"));
	}

	@Test
	public void aboutShowsTheVersion() {
		Activity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		TextView version = (TextView) about.findViewById(R.id.about_version);
		assertNotNull(version);
		// The label puts "版本" before the version name.
		assertEquals("版本 1.0", version.getText().toString());
	}
}
