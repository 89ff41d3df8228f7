/*
 * Opens RechargeDetail with a Unit passed as its "unit" extra and checks the outlet's address and
 * opening time on screen.
 */
package smartcard.com.page;

import static com.syvezo.common.AppRule.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smartcard.com.bean.Unit;
import tcps.smartcard.com.R;

@RunWith(RobolectricTestRunner.class)
public class RechargeDetailTest {

	@Test
	public void showsAddressAndOneOpeningPeriod() {
		Unit unit = new Unit();
		unit.setAddress("泺源大街1号");
		unit.setOpenTime("09:00-18:00");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargeDetail.class).putExtra("unit", unit);
		Activity one = Robolectric.buildActivity(RechargeDetail.class, intent).setup().get();
		assertEquals("泺源大街1号", text(one, R.id.recharge_address));
		assertEquals("09:00-18:00", text(one, R.id.recharge_time));
		// With a single opening period, the second time view stays empty and the view with id line
		// is gone.
		assertEquals("", text(one, R.id.recharge_time2));
		assertEquals(View.GONE, one.findViewById(R.id.line).getVisibility());
	}
}
