/*
 * Shows the card number and balance passed in by the launching intent, appending the yuan sign to
 * the balance; the title bar and return button are looked up but not wired to anything here.
 */
package smartcard.com.page;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import smartcard.com.base.BasePageActivity;

import tcps.smartcard.com.R;

public class BalanceInquiry extends BasePageActivity {
	private TextView mCard_id, mMoney;
	Context context;
	private RelativeLayout title;
	private ImageButton retur;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_balanceinquiry);
		context = this;
		title = (RelativeLayout) findViewById(R.id.title);
		retur=(ImageButton)findViewById(R.id.return1);
		mCard_id = (TextView) findViewById(R.id.p1_cardid);
		mMoney = (TextView) findViewById(R.id.p1_money);
		String cardNoString = getIntent().getStringExtra("cardNo");
		// If the "cardMoney" extra is missing, string concatenation turns the null into the text
		// "null" before the suffix is added.
		String cardMoney = getIntent().getStringExtra("cardMoney")+"元";
		mCard_id.setText(cardNoString);
		mMoney.setText(cardMoney);

	}

}
