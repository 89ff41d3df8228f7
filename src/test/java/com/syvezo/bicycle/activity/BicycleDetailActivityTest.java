/*
 * Tests BicycleDetailActivity against station data from the REST server. open() queries a
 * station's status on a thread without a Looper, stores the result as BicycleManager's selected
 * station, then builds the screen and waits for the status line. The tests check the text fields,
 * the dial row, the street-view hand-off, and favourites, which need a login and are kept both on
 * the server and in the local database.
 */
package com.syvezo.bicycle.activity;

import static com.syvezo.common.AppRule.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.syvezo.bicycle.R;
import com.syvezo.bicycle.model.BicycleStation;
import com.syvezo.bicycle.utils.BicycleManager;
import com.syvezo.common.AppRule;
import com.syvezo.common.activity.StreetViewActivity;
import com.syvezo.common.utils.AsyncCallbackHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BusRoutes;

@RunWith(RobolectricTestRunner.class)
public class BicycleDetailActivityTest {
	@Rule
	public AppRule app = new AppRule();

	/** Selects the station as the server describes it and opens its detail. */
	private static BicycleDetailActivity open(String number) throws Exception {
		// A one-slot array lets the anonymous callback hand the station back; it stays null if
		// onFailure is called.
		final BicycleStation[] station = new BicycleStation[1];
		AppRule.inBackground(() -> BicycleManager.getInstance().queryBicycleStatus(number, new AsyncCallbackHandler() {
			public void onSuccess(int code, Object data) {
				station[0] = (BicycleStation) data;
			}

			public void onFailure(int code, String message) {
			}
		}));
		// The activity reads the selected station while it is set up, so this must come before
		// buildActivity.
		BicycleManager.getInstance().setSelectedStation(station[0]);
		final BicycleDetailActivity a = Robolectric.buildActivity(BicycleDetailActivity.class).setup().get();
		// The status line fills in asynchronously, so an empty status means the screen is still
		// loading.
		AppRule.idleUntil(() -> text(a, R.id.bicycle_status_info).length() > 0);
		return a;
	}

	@Test
	public void showsTheStationAndItsStatusDialsAndOpensTheStreetView() throws Exception {
		BicycleDetailActivity a = open("JN0001");
		assertEquals("JN0001", text(a, R.id.bicycle_station_number));
		assertEquals("泉城广场东", text(a, R.id.bicycle_station_name));
		assertEquals("06:00-22:00", text(a, R.id.bicycle_station_service));
		// Counts of 12 bikes and 18 free docks come from the seed data for JN0001.
		assertEquals("可借车辆：12，可还车位：18", text(a, R.id.bicycle_status_info));
		assertTrue(text(a, R.id.bicycle_update).startsWith("更新时间："));

		a.findViewById(R.id.bicycle_phone_line).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The row dials the station's number using the tel: scheme, with ACTION_DIAL rather than a
		// direct call.
		assertEquals("tel:0531-88880001", dial.getDataString());

		a.onStreetViewClick(null);
		// The street-view screen is built from the very intent the detail screen started, so its
		// extras are the ones being tested.
		StreetViewActivity street = Robolectric.buildActivity(StreetViewActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("泉城广场东", text(street, R.id.street_view_title));
		GeoPoint center = ((MapView) street.findViewById(R.id.street_view_map)).getMapCenter();
		// E6 centre: 36.6625 * 1e6 gives 36662500.
		assertEquals((int) (36.6625 * 1e6), center.getLatitudeE6());
		assertEquals((int) (117.0230 * 1e6), center.getLongitudeE6());

		// no contact: unknown, and the row dials nothing
		a = open("JN0002");
		assertEquals("未知", text(a, R.id.bicycle_station_phone));
		// Without a phone the call icon is hidden and clicking the row starts nothing.
		assertEquals(View.GONE, a.findViewById(R.id.bicycle_station_called).getVisibility());
		a.findViewById(R.id.bicycle_phone_line).performClick();
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void favouriteNeedsLoginThenIsAddedAndRemovedOnTheServerAndLocally() throws Exception {
		BicycleDetailActivity a = open("JN0001");
		// Without a login the favourite button only shows a toast.
		a.operateBicycleFavorite(null);
		assertEquals("请先登录再收藏", ShadowToast.getTextOfLatestToast());

		assertTrue(AppRule.login("123456"));
		// Reopened after login so the new screen sees the logged-in user.
		a = open("JN0001");
		final Button favorite = (Button) a.findViewById(R.id.bicycle_favorite_btn);
		assertEquals("收藏", favorite.getText().toString());
		favorite.performClick();
		// The label turns to its "remove" form only after the server answers, so the test waits on
		// it and then checks both the server list and the local database.
		AppRule.idleUntil(() -> "取消收藏".equals(favorite.getText().toString()));
		assertEquals(1, BusRoutes.bicycleFavorites().size());
		assertEquals(1, BicycleManager.getInstance().getBicycleFavoriteFromDB(
				BicycleManager.getInstance().getSelectedStation()).size());

		favorite.performClick();
		// Removing asks for confirmation first; the positive button confirms it.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRule.idleUntil(() -> "收藏".equals(favorite.getText().toString()));
		assertEquals(0, BusRoutes.bicycleFavorites().size());
		assertEquals(0, BicycleManager.getInstance().getBicycleFavoriteFromDB(
				BicycleManager.getInstance().getSelectedStation()).size());
	}
}
