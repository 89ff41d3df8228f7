/*
 * Stand-in for the UnionPay payment plugin's entry point (billing SDK, not available here).
 * It opens the stand-in PayActivity, which answers every payment as unpaid.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
	private static final int REQUEST_CODE = 10;

	/**
	 * Starts the payment of transaction tn; the result comes back to the activity's
	 * onActivityResult with the extra "pay_result" (success, fail or cancel).
	 */
	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId,
			String sysProvider, String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
