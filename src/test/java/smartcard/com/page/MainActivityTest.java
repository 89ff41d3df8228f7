package smartcard.com.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tcps.smartcard.com.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void homeTakesUserAndPhoneAndEachButtonOpensItsPage() {
		Context ctx = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE))
				.setSubscriberId("460001234567890");
		Intent start = new Intent(ctx, MainActivity.class).putExtra("userid", 42);
		MainActivity home = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		assertEquals("42", MainActivity.userId);
		assertEquals("460001234567890", MainActivity.IMSI);

		int[] buttons = { R.id.ll_yue, R.id.ll_chongzhi, R.id.ll_fill, R.id.ll_jynote, R.id.ll_wangdian };
		Class<?>[] pages = { BalanceInquirySwipe.class, AirRecharge.class, AirRechargeCardNoAnother.class,
				TransactionRecords.class, RechargeOutlets.class };
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(pages[i].getName(), next.getComponent().getClassName());
			@SuppressWarnings("unchecked")
			Activity page = Robolectric.buildActivity((Class<Activity>) pages[i], next).setup().get();
			assertFalse(page.isFinishing());
			assertNotNull(page.findViewById(R.id.return1));
		}
	}
}
