/*
 * Checks what the OrderDetail activity shows for an Order handed to it as its "order" extra, under
 * Robolectric. Every case starts a fresh activity through open, whose setup() runs it up to resume
 * so the views are filled before AppRule.text reads them by id. The cases cover field formatting,
 * the labels and button bar that follow the order type, and the toast a cancel gives on a paid
 * order.
 */
package smartcard.com.page;

import static com.syvezo.common.AppRule.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import smartcard.com.bean.Order;
import tcps.smartcard.com.R;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {

	/**
	 * Only the order type, oType and pay time vary between cases; the finish time is never set, so
	 * every opened order has none.
	 */
	private static OrderDetail open(String orderType, String oType, String payTime) {
		Order order = new Order();
		order.setOrderNo("202612150001");
		order.setOrderMoney("50");
		order.setCardNo("3100123456789012");
		order.setOrderTime("20261215093005");
		order.setPayTime(payTime);
		order.setOrderType(orderType);
		order.setoType(oType);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetail.class).putExtra("order", order);
		return Robolectric.buildActivity(OrderDetail.class, intent).setup().get();
	}

	@Test
	public void showsOrderFields() {
		OrderDetail a = open("1", "1", "20261215093512");
		assertEquals("202612150001", text(a, R.id.od_orderNo));
		assertEquals("50元", text(a, R.id.od_orderMoney));
		assertEquals("3100123456789012", text(a, R.id.od_cardNo));
		// Times go in as yyyyMMddHHmmss (20261215093005) and come out as date and time with two
		// spaces between them.
		assertEquals("2026-12-15  09:30:05", text(a, R.id.od_orderTime));
		assertEquals("2026-12-15  09:35:12", text(a, R.id.od_payTime));
		assertEquals("", text(a, R.id.od_finishTime));
		assertEquals("卡充值订单", text(a, R.id.od_oType));
		// Order type 0 with oType 2 still gives the 补登订单 label, so this label follows oType and
		// not the order type.
		assertEquals("补登订单", text(open("0", "2", null), R.id.od_oType));
	}

	@Test
	public void labelsAndButtonFollowOrderState() {
		// Type 7 keeps the bar od_ll shown even though its button text is empty, while types 2 and
		// 9 hide it.
		String[][] cases = { // orderType, state label, button label, buttons shown
				{ "0", "未付款订单", "去支付", "shown" },
				{ "1", "已付款订单,未充值", "去充值", "shown" },
				{ "2", "已完成充值订单", "", "hidden" },
				{ "7", "已退款订单", "", "shown" },
				{ "9", "已取消订单", "", "hidden" } };
		for (String[] c : cases) {
			OrderDetail a = open(c[0], "1", null);
			assertEquals(c[1], text(a, R.id.od_orderType));
			assertEquals(c[2], text(a, R.id.pay_or_into));
			assertEquals(c[0], "shown".equals(c[3]) ? View.VISIBLE : View.GONE,
					a.findViewById(R.id.od_ll).getVisibility());
		}
	}

	@Test
	public void paidOrderCannotBeCancelled() {
		OrderDetail a = open("1", "1", "20261215093512");
		a.findViewById(R.id.od_cancel).performClick();
		assertEquals("该订单已付款，不可取消", ShadowToast.getTextOfLatestToast());
	}
}
