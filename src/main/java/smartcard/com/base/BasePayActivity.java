/*
 * Base for payment pages. Subclasses start the payment plugin and show the outcome, while
 * onActivityResult here turns the returned pay_result extra into a message in result_msg. A
 * subclass that overrides onActivityResult must call super first to read the fresh message.
 */
package smartcard.com.base;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import smartcard.com.util.ToastUtils;

/**
 * Pages that pay through the UnionPay plugin. The plugin's answer (extra "pay_result": success,
 * fail or cancel) is turned into result_msg before a subclass's onActivityResult reads it.
 */
public abstract class BasePayActivity extends BasePageBackActivity {
	protected String result_msg = "";

	/** Starts the payment plugin for the transaction number tn in the given mode. */
	public abstract void doStartUnionPayPlugin(Activity activity, String tn, String mode);

	public abstract void updateTextView(TextView tv);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reset on every result, so a result with no data or an unknown pay_result leaves the
		// message empty rather than stale.
		result_msg = "";
		if (data == null) {
			return;
		}
		String str = data.getStringExtra("pay_result");
		// Success is only recorded, leaving its display to the subclass; failure and cancel are
		// also shown as toasts here.
		if ("success".equalsIgnoreCase(str)) {
			result_msg = "支付成功！";
		} else if ("fail".equalsIgnoreCase(str)) {
			result_msg = "支付失败！";
			ToastUtils.show(this, result_msg);
		} else if ("cancel".equalsIgnoreCase(str)) {
			result_msg = "用户取消了支付";
			ToastUtils.show(this, result_msg);
		}
	}
}
