/*
 * Checks OldMainActivity, the older home screen: its grid tiles, its advert pager, its sliding
 * side menu and its Back handling. Every test starts with the seed user logged in and a fully
 * set-up activity. next() takes the next intent that the activity started and checks its target
 * class. menu() reaches the SlidingMenu that wraps the content view. Because each started intent
 * is consumed as it is read, the assertions must follow the order in which the screens were
 * opened.
 */
package com.syvezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.syvezo.advert.AdvertViewPager;
import com.syvezo.bus.activity.BusBulletinActivity;
import com.syvezo.bus.activity.BusFragmentActivity;
import com.syvezo.bus.activity.JNNewBusActivity;
import com.syvezo.common.AppRule;
import com.syvezo.common.activity.AboutUsActivity;
import com.syvezo.user.activity.LoginActivity;
import com.syvezo.user.activity.UserActivity;
import com.syvezo.user.utils.UserManager;
import com.umeng.fb.FeedbackActivity;

import insigma.waybook.jinan.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The old home: its tiles, its side menu and its Back rules. */
@RunWith(RobolectricTestRunner.class)
public class OldMainActivityTest {
	@Rule
	public AppRule app = new AppRule();

	/**
	 * Kept so the advert test can drive the activity's lifecycle through pause and resume.
	 */
	private ActivityController<OldMainActivity> mController;
	private OldMainActivity mHome;

	@Before
	public void start() throws Exception {
		// Logging in before the activity is built means the screen reads a logged-in user; that
		// user id (1) appears in the tile intents and the menu's user name.
		assertTrue(AppRule.login("123456"));
		mController = Robolectric.buildActivity(OldMainActivity.class).setup();
		mHome = mController.get();
	}

	private Intent next(Class<?> expected) {
		// getNextStartedActivity removes the intent from Robolectric's queue, so each call checks
		// a different started screen; when nothing was started it returns null and getComponent
		// fails.
		Intent next = shadowOf(mHome).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	private SlidingMenu menu() {
		// Relies on the SlidingMenu being attached as child 0 of android.R.id.content.
		return (SlidingMenu) ((android.view.ViewGroup) mHome.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void tilesShowTheirColoursAndOpenTheirScreens() {
		AdapterView<?> grid = (AdapterView<?>) mHome.findViewById(R.id.main_page_grid);
		// Builds tile 2 straight from the adapter to check its label and background colour without
		// a layout pass.
		HomePageGridItemView tile = (HomePageGridItemView) grid.getAdapter().getView(2, null, grid);
		assertEquals("i设计", ((TextView) tile.findViewById(R.id.label)).getText().toString());
		assertEquals(mHome.getResources().getColor(R.color.home_bus_idesign_bg),
				((android.graphics.drawable.ColorDrawable) tile.getBackground()).getColor());

		// Positions and ids are passed equal; the clicked view is null, so tile handling must not
		// depend on it.
		grid.performItemClick(null, 0, 0);
		next(JNNewBusActivity.class);
		grid.performItemClick(null, 1, 1);
		assertEquals("com.syvezo.bus.activity.BusRouteFragment",
				next(BusFragmentActivity.class).getStringExtra("fragment_class"));
		grid.performItemClick(null, 2, 2);
		// The URL carries userid=1 from the logged-in user.
		assertEquals("http://app.example/idesign?userid=1", next(WebViewActivity.class).getStringExtra("url"));
		grid.performItemClick(null, 3, 3);
		assertEquals(1, next(smartcard.com.page.MainActivity.class).getIntExtra("userid", 0));
		grid.performItemClick(null, 4, 4);
		assertEquals("i服务", next(WebViewActivity.class).getStringExtra("title"));
		grid.performItemClick(null, 5, 5);
		next(BusBulletinActivity.class);
		grid.performItemClick(null, 6, 6);
		assertEquals("航班", next(WebViewActivity.class).getStringExtra("title"));
		grid.performItemClick(null, 7, 7);
		assertEquals("火车", next(WebViewActivity.class).getStringExtra("title"));

		// Once logged out, tile 3 needs a login: nothing is started and a toast is shown.
		UserManager.getInstance().logout();
		grid.performItemClick(null, 3, 3);
		assertNull(shadowOf(mHome).getNextStartedActivity());
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void advertsTurnOnePageAnIntervalAfterShortVisitsElsewhere() {
		AdvertViewPager pager = (AdvertViewPager) mHome.findViewById(R.id.main_page_advert_pager);
		// More than two pages, so the move from page 0 to page 1 is a real advance rather than a
		// wrap-around.
		assertTrue(pager.getPageCount() > 2);
		// A short trip through pause and resume; 3 seconds of looper time must then turn exactly
		// one page.
		mController.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, pager.getCurrentPage());
	}

	@Test
	public void menuOpensUserFeedbackAndAboutAndClosesOnBackOrClose() {
		assertEquals("zhangsan", ((TextView) mHome.findViewById(R.id.username)).getText().toString());
		mHome.openMenu(null);
		assertTrue(menu().isMenuShowing());
		mHome.findViewById(R.id.user_img).performClick();
		// Tapping the avatar closes the menu before UserActivity starts.
		assertFalse(menu().isMenuShowing());
		next(UserActivity.class);

		mHome.openMenu(null);
		mHome.findViewById(R.id.feedback).performClick();
		next(FeedbackActivity.class);
		mHome.openMenu(null);
		mHome.findViewById(R.id.about).performClick();
		next(AboutUsActivity.class);
		assertFalse(menu().isMenuShowing());

		mHome.openMenu(null);
		mHome.findViewById(R.id.menu_close).performClick();
		assertFalse(menu().isMenuShowing());
		assertFalse(mHome.isFinishing());
		mHome.openMenu(null);
		// Back while the menu is open only closes the menu, so the activity keeps running.
		mHome.onBackPressed();
		assertFalse(menu().isMenuShowing());
		assertFalse(mHome.isFinishing());
	}

	@Test
	public void backTwiceExitsAndAUserPageLogoutReturnsToLogin() {
		// The first Back shows the exit toast; a second Back, with no looper time in between,
		// finishes the activity.
		mHome.onBackPressed();
		assertEquals(mHome.getString(R.string.app_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(mHome.isFinishing());
		mHome.onBackPressed();
		assertTrue(mHome.isFinishing());

		// A fresh home is needed because the previous one is finishing.
		mHome = Robolectric.buildActivity(OldMainActivity.class).setup().get();
		mHome.toUserPage();
		Intent user = next(UserActivity.class);
		// RESULT_OK returning from the user page leads to LoginActivity and finishes the home.
		shadowOf(mHome).receiveResult(user, Activity.RESULT_OK, null);
		next(LoginActivity.class);
		assertTrue(mHome.isFinishing());
	}
}
