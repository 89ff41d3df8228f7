package smartcard.com.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tcps.smartcard.com.R;

@RunWith(RobolectricTestRunner.class)
public class BalanceInquiryTest {

	@Test
	public void showsCardNumberAndAmountItIsGiven() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BalanceInquiry.class)
				.putExtra("cardNo", "3100123456789012").putExtra("cardMoney", "25.5");
		BalanceInquiry page = Robolectric.buildActivity(BalanceInquiry.class, intent).setup().get();
		assertEquals("3100123456789012", ((TextView) page.findViewById(R.id.p1_cardid)).getText().toString());
		assertEquals("25.5元", ((TextView) page.findViewById(R.id.p1_money)).getText().toString());
		page.findViewById(R.id.return1).performClick();
		assertTrue(page.isFinishing());
	}
}
