/*
 * Runs the card module's pages under Robolectric with NFC taps, the top-up server started once per
 * class, and the payment plugin activity run in place. open starts the card home for user 1 and
 * follows the intent its button fires; follow builds whatever page the last one started. await
 * runs the main looper while worker threads get their answers. The card and server keep balances
 * and order states across tests, so the names fix the order: a and b read 345.6, c loads a paid
 * order up to 395.6, and later tests see orders that c and e changed. tap and card build NfcA tags
 * that pages receive through newIntent.
 */
package smartcard.com.page;

import static com.syvezo.common.AppRule.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.unionpay.uppay.PayActivity;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cardserver.TopUpServer;
import smartcard.com.bean.Order;
import smartcard.com.util.ConverTemIdUtil;
import tcps.smartcard.com.R;

/**
 * The card jobs end to end against the card stand-in (JnContactlessCard) and the top-up server
 * stand-in. Both keep state for the JVM, so the balance checks run in name order: the paid
 * order is loaded (c) after the balance is read (a, b).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CardTopUpTest {
	/**
	 * The card number every page must show for the default tag.
	 */
	private static final String CARD = "3710010000012345";

	@BeforeClass
	public static void startServer() throws Exception {
		TopUpServer.start();
	}

	@Test
	public void a_balanceByTap() {
		// The first tap uses a foreign id and is refused with a toast; only the default tag then
		// opens the balance page.
		ActivityController<Activity> swipe = open(R.id.ll_yue);
		swipe.newIntent(tap(1, 2, 3, 4));
		idle();
		assertEquals("非济南卡！", ShadowToast.getTextOfLatestToast());
		swipe.newIntent(tap());
		idle();
		Activity balance = follow(swipe.get()).get();
		assertEquals(CARD, text(balance, R.id.p1_cardid));
		// The balance is shown with one decimal and the yuan suffix.
		assertEquals("345.6元", text(balance, R.id.p1_money));
	}

	@Test
	public void b_airTopUpChecksCardAndAmountAndUnpaidOrderLoadsNothing() {
		ActivityController<Activity> air = open(R.id.ll_chongzhi);
		air.newIntent(tap());
		// Before the amount page opens, the page checks the card state, runs a test load and
		// checks the phone model off the main thread.
		await("card state, test load and phone model passed", () -> shadowOf(air.get()).peekNextStartedActivity() != null);
		Activity pick = follow(air.get()).get();
		assertEquals("测试成功", pick.getIntent().getStringExtra("resultmsg"));
		assertEquals(CARD, text(pick, R.id.tv_airrecharge_cardno));
		assertEquals("345.6元", text(pick, R.id.tv_airrecharge_balance));

		pick.findViewById(R.id.btn_airrecharge_commit).performClick();
		assertEquals("请选择充值金额", ShadowToast.getTextOfLatestToast());
		pick.findViewById(R.id.six).performClick(); // 200 yuan would take the card over 500
		pick.findViewById(R.id.btn_airrecharge_commit).performClick();
		// Only the latest dialog is read, so it is dismissed before the next commit.
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("卡内余额不能超过500元", shadowOf(refused).getMessage());
		refused.dismiss();

		pick.findViewById(R.id.five).performClick();
		pick.findViewById(R.id.btn_airrecharge_commit).performClick();
		await("order made", () -> shadowOf(pick).peekNextStartedActivity() != null);
		// The order is made on the server and its pay number starts with TN. The plugin answers as
		// cancelled, so no further page opens and the card keeps 345.6.
		assertTrue(pay(pick).startsWith("TN"));
		assertEquals("用户取消了支付", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pick).getNextStartedActivity());
		// The query result is the prefix 9000, the card number and the balance joined together,
		// unchanged after a cancelled payment.
		assertEquals("9000" + CARD + "345.6", ConverTemIdUtil.query(card(), MainActivity.temId));
	}

	@Test
	public void c_paidOrderIsLoadedOntoItsOwnCardOnly() {
		// An order made for another card must be refused before anything is loaded.
		ActivityController<Activity> other = recharge("2026120510002");
		other.newIntent(tap());
		await("other card's order refused", () -> "要充值的卡片卡号与订单卡号不一致".equals(ShadowToast.getTextOfLatestToast()));

		// The card's own paid order raises the balance by 50, from 345.6 to 395.6, and the list
		// then shows it as completed.
		ActivityController<Activity> own = recharge("2026120110001");
		own.newIntent(tap());
		await("order loaded", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "您已充值成功。".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertEquals("9000" + CARD + "395.6", ConverTemIdUtil.query(card(), MainActivity.temId));
		assertEquals("已完成充值订单", text(orderDetail("2026120110001"), R.id.od_orderType));
	}

	@Test
	public void d_cardRecordsByTapAreLabelled() {
		ActivityController<Activity> records = open(R.id.ll_jynote);
		// The tab is switched with a bare touch-up event rather than performClick.
		records.get().findViewById(R.id.tv_alllist_btn2)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		records.newIntent(tap());
		ListView list = records.get().findViewById(R.id.lv_getconsume);
		// The three oldest records sit at the end of the list, at n-3, n-2 and n-1.
		int n = list.getAdapter().getCount();
		// the card's three oldest records: two rides, then a load
		String[][] oldest = { { "消费", "2.0 元" }, { "消费", "1.0 元" }, { "充值", "50.0 元" } };
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(n - 3 + i, null, list);
			assertEquals(oldest[i][0], rowText(row, R.id.type));
			assertEquals(oldest[i][1], rowText(row, R.id.trans_money));
		}
		// The last row, the load, opens its detail page.
		list.performItemClick(null, n - 1, n - 1);
		Activity detail = follow(records.get()).get();
		assertEquals("充值", text(detail, R.id.trans_type));
		assertEquals("2026-12-01  09:15:00", text(detail, R.id.trans_time));
	}

	@Test
	public void e_unpaidOrderGoesToPluginAndCanBeCancelled() {
		// An unpaid order's button leads to payment, with TN followed by the order number as the
		// pay number.
		Activity unpaid = orderDetail("2026121010003");
		unpaid.findViewById(R.id.pay_or_into).performClick();
		await("pay number fetched", () -> shadowOf(unpaid).peekNextStartedActivity() != null);
		assertEquals("TN2026121010003", pay(unpaid));
		assertEquals("用户取消了支付", ShadowToast.getTextOfLatestToast());

		Activity cancelled = orderDetail("2026121110004");
		cancelled.findViewById(R.id.od_cancel).performClick();
		// Cancelling closes the page; reopening the list shows the new state from the server.
		await("cancelled", () -> "订单取消成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(cancelled.isFinishing());
		assertEquals("已取消订单", text(orderDetail("2026121110004"), R.id.od_orderType));
	}

	@Test
	public void f_outletsAndFillMachines() {
		Activity outlets = open(R.id.ll_wangdian).get();
		ListView units = outlets.findViewById(R.id.lv_getunit);
		await("outlets listed", () -> units.getAdapter() != null);
		// The server lists two outlets, and later two fill machines.
		assertEquals(2, units.getAdapter().getCount());
		units.performItemClick(null, 0, 0);
		Activity detail = follow(outlets).get();
		assertEquals("城东服务网点", text(detail, R.id.recharge_name));
		assertEquals("8:30-12:00", text(detail, R.id.recharge_time));
		assertEquals("13:30-17:30", text(detail, R.id.recharge_time2));

		outlets.findViewById(R.id.tv_alllist_btn2)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		ListView fills = outlets.findViewById(R.id.lv_getfill);
		await("fill machines listed", () -> fills.getAdapter() != null);
		assertEquals(2, fills.getAdapter().getCount());
		assertEquals("BD0001", rowText(fills.getAdapter().getView(0, null, fills), R.id.fill_no));
	}

	@Test
	public void g_topUpForAnotherCardNeedsTwoEqualNumbers() {
		Activity page = open(R.id.ll_fill).get();
		// The card number must have 16 digits and be entered twice the same. Fifteen digits are
		// refused first; then a 15-digit repeat is refused; then a mismatched 16-digit repeat
		// shows the red warning.
		TextView no = page.findViewById(R.id.etAirrechargeCardno), again = page.findViewById(R.id.etAirrechargeCardnoAnother);
		View commit = page.findViewById(R.id.btn_airrecharge_commit);
		no.setText("371001000006789");
		commit.performClick();
		assertEquals("请输入正确的卡号！", ShadowToast.getTextOfLatestToast());
		no.setText("3710010000067890");
		again.setText("371001000006789");
		commit.performClick();
		assertEquals("请确认输入正确的卡号！", ShadowToast.getTextOfLatestToast());
		again.setText("3710010000067891");
		commit.performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.tv_red).getVisibility());

		again.setText("3710010000067890");
		// Equal numbers and an amount hide the warning and make the order.
		page.findViewById(R.id.four).performClick();
		commit.performClick();
		assertEquals(View.GONE, page.findViewById(R.id.tv_red).getVisibility());
		await("order made", () -> shadowOf(page).peekNextStartedActivity() != null);
		assertTrue(pay(page).startsWith("TN"));
	}

	@Test
	public void h_networkChangeIsAnnounced() {
		Context app = RuntimeEnvironment.getApplication();
		// The network starts out connected, so the first broadcast announces a connection;
		// clearing the active network makes the second announce the loss.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals("网络已连接", ShadowToast.getTextOfLatestToast());
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals("网络已断开，请检查", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void i_tagWithoutNfcAGetsTheUnsupportedCardNotice() {
		// A tag offering only NfcB. Every card page, ChipRecharge included, must answer it with
		// the same unsupported-card dialog.
		Tag nfcB = Tag.createMockTag(new byte[] { 1, 2, 3, 4 }, new int[] { 2 /* NFC_B */ }, new Bundle[] { new Bundle() }, 0L);
		for (ActivityController<?> page : Arrays.asList(open(R.id.ll_yue), open(R.id.ll_chongzhi), open(R.id.ll_jynote),
				Robolectric.buildActivity(ChipRecharge.class).setup())) {
			// Reset so that the dialog read below is the one this page raised.
			ShadowAlertDialog.reset();
			page.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, nfcB));
			assertEquals("本应用暂不支持此卡片的刷卡功能", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		}
	}

	@Test
	public void j_rechargeOfAnOrderTheServerFindsUnpaidOffersPayment() {
		Order listed = new Order(); // listed as paid, unpaid on the server
		listed.setOrderNo("2026121010003");
		listed.setOrderType("1");
		listed.setoType("1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetail.class).putExtra("order", listed);
		Activity detail = Robolectric.buildActivity(OrderDetail.class, intent).setup().get();
		detail.findViewById(R.id.pay_or_into).performClick();
		// The server has this order as unpaid, so the recharge attempt relabels it and turns the
		// button to payment once the progress dialog closes.
		await("relabelled", () -> "未付款订单".equals(text(detail, R.id.od_orderType)) && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("去支付", text(detail, R.id.pay_or_into));
	}

	@Test
	public void k_emptyRefetchKeepsListedOrdersOpenable() {
		Activity records = open(R.id.ll_jynote).get();
		ListView list = records.findViewById(R.id.lv_getorder);
		await("orders listed", () -> list.getAdapter() != null);
		String first = ((Order) list.getAdapter().getItem(0)).getOrderNo();
		// With another user the refetch comes back empty, yet the old rows must stay, so the first
		// one still opens its order.
		MainActivity.userId = "2"; // no orders
		records.findViewById(R.id.tv_alllist_btn1)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		await("refetched", () -> "订单查询为空".equals(ShadowToast.getTextOfLatestToast()));
		list.performItemClick(null, 0, 0);
		assertEquals(first, ((Order) follow(records).get().getIntent().getSerializableExtra("order")).getOrderNo());
	}

	/** The card home as the home screen opens it for the seed user (id 1), and the page one of its buttons opens. */
	private static ActivityController<Activity> open(int button) {
		// userid 1 selects the seed user whose orders the server lists.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("userid", 1);
		MainActivity home = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		home.findViewById(button).performClick();
		return follow(home);
	}

	/** Orders (2003) and the detail of one of them. */
	private static Activity orderDetail(String orderNo) {
		Activity records = open(R.id.ll_jynote).get();
		ListView list = records.findViewById(R.id.lv_getorder);
		await("orders listed", () -> list.getAdapter() != null);
		// Linear search by order number; an order that is not listed fails the test instead of
		// returning null.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (orderNo.equals(((Order) list.getAdapter().getItem(i)).getOrderNo())) {
				list.performItemClick(null, i, i);
				return follow(records).get();
			}
		}
		throw new AssertionError(orderNo + " not listed");
	}

	/** A paid order's detail, its recharge button (2004) and the recharge page it opens. */
	private static ActivityController<Activity> recharge(String orderNo) {
		Activity detail = orderDetail(orderNo);
		// Only a paid order's button reads recharge; the click must lead to ChipRecharge, where a
		// tap loads the order.
		assertEquals("去充值", text(detail, R.id.pay_or_into));
		detail.findViewById(R.id.pay_or_into).performClick();
		await("recharge page opened", () -> shadowOf(detail).peekNextStartedActivity() != null);
		ActivityController<Activity> page = follow(detail);
		assertEquals(ChipRecharge.class, page.get().getClass());
		return page;
	}

	@SuppressWarnings("unchecked")
	private static ActivityController<Activity> follow(Activity from) {
		// Consumes the next started intent, so each follow builds the page opened after the
		// previous one.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no page opened", next);
		try {
			// setup builds the page fully from the intent it was started with, extras included.
			return Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the UnionPay stand-in the page started and hands its answer back; returns the tn paid. */
	private static String pay(Activity page) {
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
		// Only create runs; the plugin's result code and intent are then handed to the page as the
		// activity result.
		PayActivity plugin = Robolectric.buildActivity(PayActivity.class, intent).create().get();
		shadowOf(page).receiveResult(intent, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
		return intent.getStringExtra("tn");
	}

	/** An NfcA tag with this id (none: the card's), as Android hands it over. */
	private static Tag card(int... id) {
		// No id means the test card's fixed uid.
		if (id.length == 0) return card(0x5A, 0x3C, 0x91, 0xE2);
		byte[] uid = new byte[id.length];
		for (int i = 0; i < id.length; i++) uid[i] = (byte) id[i];
		Bundle nfcA = new Bundle();
		// A tag needs one extras bundle per technology, and NfcA reads sak and atqa from it.
		nfcA.putShort("sak", (short) 0x20);
		nfcA.putByteArray("atqa", new byte[] { 0x04, 0x00 });
		return Tag.createMockTag(uid, new int[] { 1 /* NFC_A */ }, new Bundle[] { nfcA }, 0L);
	}

	private static Intent tap(int... id) {
		// Delivered through newIntent, the way a running page receives a discovered tag.
		return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, card(id));
	}

	private static String rowText(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the pages' worker threads and the server answer, up to 20 s. */
	private static void await(String what, BooleanSupplier done) {
		// 800 rounds of idle plus a 25 ms sleep make the cap of about 20 s; an interrupt ends the
		// wait early and the test fails.
		for (int i = 0; i < 800; i++) {
			idle();
			if (done.getAsBoolean()) return;
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				break;
			}
		}
		fail(what);
	}
}
