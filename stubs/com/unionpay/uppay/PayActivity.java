/*
 * Stand-in for the UnionPay payment screen (billing SDK, not available here). No payment can
 * be made: it answers "cancel" for a transaction, "fail" without one. Only a test may make it
 * answer "success" through setTestResult.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
	private static String testResult;

	/** For tests only: the answer to give ("success", "fail", "cancel"); null restores unpaid. */
	public static void setTestResult(String result) {
		testResult = result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String tn = getIntent().getStringExtra("tn");
		String result;
		if (tn == null || tn.length() == 0) {
			result = "fail";
		} else if (testResult != null) {
			result = testResult;
		} else {
			result = "cancel";
		}
		setResult(RESULT_OK, new Intent().putExtra("pay_result", result));
		finish();
	}
}
