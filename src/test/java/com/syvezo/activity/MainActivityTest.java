/*
 * Drives the app's MainActivity through Robolectric. The tests cover its three tabs and
 * double-Back exit, the home grid's nine tiles and where each leads, the advert pager's source and
 * timed turning, and the mine tab with and without a login. start builds and sets up a fresh
 * activity into mMain, which next, tab, clickTile and the mine helpers all read, so each test
 * calls start first. next consumes the activity's queue of started intents one at a time, so each
 * click is checked before the following one.
 */
package com.syvezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.syvezo.advert.AdvertViewPager;
import com.syvezo.advert.model.AdvertInfo;
import com.syvezo.bus.activity.BusBulletinActivity;
import com.syvezo.bus.activity.BusFragmentActivity;
import com.syvezo.bus.activity.JNNewBusActivity;
import com.syvezo.common.AppRule;
import com.syvezo.common.activity.AboutUsActivity;
import com.syvezo.common.utils.DatabaseHelper;
import com.syvezo.common.utils.JsonUtil;
import com.syvezo.user.activity.ChangePasswordActivity;
import com.syvezo.user.activity.LoginActivity;
import com.syvezo.user.activity.UserAccountActivity;
import com.syvezo.user.activity.UserDetailActivity;
import com.syvezo.user.utils.UserManager;

import insigma.waybook.jinan.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** The main screen: its tabs and Back rule, the home tiles and advert pager, the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public AppRule app = new AppRule();

	private MainActivity mMain;

	private ActivityController<MainActivity> start() {
		// setup runs create, start, postCreate, resume and visible, so the tab fragments exist by
		// the time the test looks them up.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		mMain = controller.get();
		return controller;
	}

	private Intent next(Class<?> expected) {
		Intent next = shadowOf(mMain).getNextStartedActivity();
		// getNextStartedActivity removes the intent it returns. A click that started nothing
		// leaves null, and this line then throws.
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	private Fragment tab(String tag) {
		return mMain.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private void clickTile(int position) {
		AdapterView<?> grid = (AdapterView<?>) mMain.findViewById(R.id.home_grid);
		// The click goes through the adapter view with no child view, so only the position
		// matters. The id passed simply equals the position.
		grid.performItemClick(null, position, position);
	}

	@Test
	public void tabsShowHomeNearbyMineAndBackTwiceWithinThreeSecondsExits() {
		start();
		ViewGroup tabs = (ViewGroup) mMain.findViewById(android.R.id.tabs);
		assertEquals(3, tabs.getChildCount());
		assertTrue(tab("首页") instanceof HomeFragment && tab("首页").isVisible());
		tabs.getChildAt(1).performClick();
		// Idling the main looper lets the fragment change queued by the tab click run before
		// visibility is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tab("附近") instanceof NearbyFragment && tab("附近").isVisible());
		assertFalse(tab("首页").isVisible());
		tabs.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tab("我的") instanceof UserFragment && tab("我的").isVisible());

		// The first Back only shows the exit toast and leaves the activity open. A second Back
		// within three seconds, as here, finishes it.
		mMain.onBackPressed();
		assertEquals(mMain.getString(R.string.app_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(mMain.isFinishing());
		mMain.onBackPressed();
		assertTrue(mMain.isFinishing());
	}

	@Test
	public void homeTilesOpenTheirScreensAndCardAndIDesignNeedALogin() throws Exception {
		start();
		// a new view of the home tab shows each tile once
		mMain.getSupportFragmentManager().beginTransaction().detach(tab("首页")).commit();
		mMain.getSupportFragmentManager().executePendingTransactions();
		mMain.getSupportFragmentManager().beginTransaction().attach(tab("首页")).commit();
		mMain.getSupportFragmentManager().executePendingTransactions();
		// The detach and attach rebuild the home tab's view, and the grid then reports nine tiles,
		// numbered 0 to 8 in the clicks below.
		assertEquals(9, ((AdapterView<?>) mMain.findViewById(R.id.home_grid)).getAdapter().getCount());
		clickTile(0);
		next(JNNewBusActivity.class);
		clickTile(1);
		assertEquals("com.syvezo.bus.activity.BusRouteFragment",
				next(BusFragmentActivity.class).getStringExtra("fragment_class"));
		clickTile(5);
		next(BusBulletinActivity.class);
		String[][] pages = {{"4", "http://bus-service.example/", "i服务"},
				{"6", "http://m.ctrip.com/html5/flight/index.html", "航班"},
				{"7", "http://m.ctrip.com/webapp/train/", "火车"}};
		// Each row holds a tile position, then the url and title its WebViewActivity intent must
		// carry.
		for (String[] page : pages) {
			clickTile(Integer.parseInt(page[0]));
			Intent web = next(WebViewActivity.class);
			assertEquals(Arrays.asList(page[1], page[2]),
					Arrays.asList(web.getStringExtra("url"), web.getStringExtra("title")));
		}
		clickTile(8);
		// The help tile's intent is actually started, so the test can check the title shown and
		// that the page loaded is the bundled help.html.
		WebViewActivity help = Robolectric.buildActivity(WebViewActivity.class, next(WebViewActivity.class))
				.setup().get();
		assertEquals("帮助", ((TextView) help.findViewById(R.id.webview_title)).getText().toString());
		assertEquals("file:///android_asset/help.html",
				shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
		// Opening the asset fails the test if help.html is missing from the assets.
		help.getAssets().open("help.html").close();

		// Tiles 2 and 3 need a login. Logged out, they start nothing and show the login prompt
		// toast.
		for (int tile : new int[] {2, 3}) {
			// Resetting first ensures the toast read below is the one from this click.
			ShadowToast.reset();
			clickTile(tile);
			assertNull(shadowOf(mMain).getNextStartedActivity());
			assertEquals("请登录", ShadowToast.getTextOfLatestToast());
		}
		assertTrue(AppRule.login("123456"));
		clickTile(2);
		// The user id goes out as an int extra. The card module's home screen reads it back with
		// String.valueOf, so it arrives there as "1".
		assertEquals(1, next(smartcard.com.page.MainActivity.class).getIntExtra("userid", 0));
		clickTile(3);
		assertEquals("http://transit-app.example/idesign?userid=1",
				next(WebViewActivity.class).getStringExtra("url"));
	}

	private ImagePagerAdapter pager() {
		return (ImagePagerAdapter) ((AdvertViewPager) mMain.findViewById(R.id.home_advert_pager)).getAdapter();
	}

	@Test
	public void advertPagerShowsTheLevelsAdvertsElseTheImagesAndTurnsWhileResumed() throws Exception {
		start();
		// With no adverts stored, the pager falls back to the three bundled drawables.
		assertEquals(Arrays.asList("drawable://" + R.drawable.home_picture1,
				"drawable://" + R.drawable.home_picture2, "drawable://" + R.drawable.home_picture3),
				pager().imgsUrl);

		Dao<AdvertInfo, Integer> dao = DatabaseHelper.getInstance().getDao(AdvertInfo.class);
		// Each row is id, level and sort. The expected list keeps only the two level-20 rows,
		// ordered by ascending sort: id 2 (sort 1) comes before id 1 (sort 2), and the level-9 row
		// is left out.
		String[][] rows = {{"1", "level-20", "2"}, {"2", "level-20", "1"}, {"3", "level-9", "0"}};
		for (String[] row : rows)
			dao.create(JsonUtil.fromJson(String.format("{id: %1$s, level: '%2$s', sort: %3$s,"
					+ " imageUrl: 'http://www.transit-service.example/server-ue2/rest/adverts/%1$s/image',"
					+ " linkUrl: 'http://transit-app.example/advert/%1$s'}", (Object[]) row), AdvertInfo.class));
		// A new activity is started so the pager reads the adverts just inserted.
		ActivityController<MainActivity> controller = start();
		AdvertViewPager pager = (AdvertViewPager) mMain.findViewById(R.id.home_advert_pager);
		assertEquals(Arrays.asList("http://www.transit-service.example/server-ue2/rest/adverts/2/image",
				"http://www.transit-service.example/server-ue2/rest/adverts/1/image"), pager().imgsUrl);
		assertEquals(2, pager.getPageCount());

		// Clicking the first page opens that advert's link url in WebViewActivity.
		pager.getChildAt(0).findViewById(R.id.full_image).performClick();
		assertEquals("http://transit-app.example/advert/2", next(WebViewActivity.class).getStringExtra("url"));

		// Every 3000 ms the pager turns one page, wrapping from the last of its two pages back to
		// 0. While paused it does not turn even over 9000 ms, and turning restarts on resume.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(1, pager.getCurrentPage());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(0, pager.getCurrentPage());
		controller.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9000));
		assertEquals(0, pager.getCurrentPage());
		controller.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(1, pager.getCurrentPage());
	}

	private void openMine() {
		((ViewGroup) mMain.findViewById(android.R.id.tabs)).getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a dialog button; the dialog hands the click on through the main looper. */
	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AlertDialog clickMine(int button) {
		// Resetting first makes getLatestDialog return the dialog this click opened, or null if
		// the click opened none.
		ShadowDialog.reset();
		mMain.findViewById(button).performClick();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void mineTabAsksForALoginWhenLoggedOut() {
		start();
		openMine();
		// Logged out, each of these buttons asks for a login in a dialog. Its negative button
		// dismisses the dialog and opens nothing.
		for (int button : new int[] {R.id.user_info_btn, R.id.user_account_btn, R.id.change_password_btn}) {
			AlertDialog dialog = clickMine(button);
			assertTrue(dialog.isShowing());
			press(dialog, DialogInterface.BUTTON_NEGATIVE);
			assertNull(shadowOf(mMain).getNextStartedActivity());
		}
		mMain.findViewById(R.id.about_btn).performClick();
		next(AboutUsActivity.class);
		// Logged out, the logout button is labelled as a login button. Confirming its dialog opens
		// LoginActivity and finishes the main screen.
		Button login = (Button) mMain.findViewById(R.id.logout_btn);
		assertEquals("登录", login.getText().toString());
		press(clickMine(R.id.logout_btn), DialogInterface.BUTTON_POSITIVE);
		next(LoginActivity.class);
		assertTrue(mMain.isFinishing());
	}

	@Test
	public void mineTabOpensItsScreensWhenLoggedInAndLogoutAsksFirst() throws Exception {
		// Logging in before start lets the mine tab build in its logged-in state.
		assertTrue(AppRule.login("123456"));
		start();
		openMine();
		ImageView portrait = (ImageView) mMain.findViewById(R.id.user_img);
		// The portrait shows the default user image from resources.
		assertEquals(R.drawable.userimage, shadowOf(portrait.getDrawable()).getCreatedFromResId());
		mMain.findViewById(R.id.user_info_btn).performClick();
		next(UserDetailActivity.class);
		mMain.findViewById(R.id.user_account_btn).performClick();
		next(UserAccountActivity.class);
		mMain.findViewById(R.id.change_password_btn).performClick();
		next(ChangePasswordActivity.class);

		Button logout = (Button) mMain.findViewById(R.id.logout_btn);
		assertEquals("退出登录", logout.getText().toString());
		// Logout asks first: the negative button keeps the user logged in, while the positive one
		// logs out and relabels the button to 登录 at once.
		press(clickMine(R.id.logout_btn), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(UserManager.getInstance().isLogin());
		press(clickMine(R.id.logout_btn), DialogInterface.BUTTON_POSITIVE);
		assertFalse(UserManager.getInstance().isLogin());
		assertEquals("登录", logout.getText().toString());
	}
}
