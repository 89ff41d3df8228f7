/*
 * Shows a toast message. The two-argument form always uses Toast.LENGTH_SHORT, and the
 * three-argument form passes any Toast duration through.
 */
package smartcard.com.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 显示提示信息
 */
public class ToastUtils {

	public static void show(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT);
	}

	public static void show(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}
}
