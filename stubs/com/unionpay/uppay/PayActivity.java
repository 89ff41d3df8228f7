/*
 * Stand-in for the UnionPay payment screen (billing SDK, not available here). No payment can
 * be made: it answers "cancel" for a transaction, "fail" without one.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String tn = getIntent().getStringExtra("tn");
		String result = tn == null || tn.length() == 0 ? "fail" : "cancel";
		setResult(RESULT_OK, new Intent().putExtra("pay_result", result));
		finish();
	}
}
