/*
 * Shows one record passed as the consume extra: its type, the amount with a yuan suffix, the time
 * and the terminal.
 */
package smartcard.com.page;

import android.os.Bundle;
import android.widget.TextView;

import smartcard.com.base.BasePageActivity;
import smartcard.com.bean.Consume;

import tcps.smartcard.com.R;

/**
 * 交易详情：一条卡内交易记录（extra "consume"）
 */
public class ConsumeDetail extends BasePageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consume_detail);
		// The extra must be present, since the record is used without a null check.
		Consume consume = (Consume) getIntent().getSerializableExtra("consume");
		// The literal comes first in each equals, so a null type does not throw and simply counts
		// as spending.
		String type = consume.getTransType();
		// 01 to 03 are top-ups, every other type is spending, as in ConsumeAdapter.
		boolean fill = "01".equals(type) || "02".equals(type) || "03".equals(type);
		((TextView) findViewById(R.id.trans_type)).setText(fill ? "充值" : "消费");
		((TextView) findViewById(R.id.trans_money)).setText(consume.getTransMoney() + " 元");
		((TextView) findViewById(R.id.trans_time)).setText(consume.getTransTime());
		((TextView) findViewById(R.id.trans_imei)).setText(consume.getTransImei());
	}
}
