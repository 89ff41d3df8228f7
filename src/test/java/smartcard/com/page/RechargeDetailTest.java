package smartcard.com.page;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smartcard.com.bean.Unit;
import tcps.smartcard.com.R;

@RunWith(RobolectricTestRunner.class)
public class RechargeDetailTest {

	private static Activity open(String openTime) {
		Unit unit = new Unit();
		unit.setName("泉城广场网点");
		unit.setAddress("泺源大街1号");
		unit.setOpenTime(openTime);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargeDetail.class).putExtra("unit", unit);
		return Robolectric.buildActivity(RechargeDetail.class, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsNameAddressAndOpeningHours() {
		Activity two = open("08:00-12:00 13:30-17:30");
		assertEquals("泉城广场网点", text(two, R.id.recharge_name));
		assertEquals("泺源大街1号", text(two, R.id.recharge_address));
		assertEquals("08:00-12:00", text(two, R.id.recharge_time));
		assertEquals("13:30-17:30", text(two, R.id.recharge_time2));
		assertEquals(View.VISIBLE, two.findViewById(R.id.line).getVisibility());

		Activity one = open("09:00-18:00");
		assertEquals("09:00-18:00", text(one, R.id.recharge_time));
		assertEquals("", text(one, R.id.recharge_time2));
		assertEquals(View.GONE, one.findViewById(R.id.line).getVisibility());
	}
}
