/*
 * A dialog in the wait_dialog style whose only content is the loading layout, with the message set
 * once in the constructor.
 */
package smartcard.com.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import tcps.smartcard.com.R;

/**
 * 加载中对话框：转圈进度和一行提示文字
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, String msg) {
		super(context, R.style.wait_dialog);
		setContentView(R.layout.pub_dialog_loading);
		((TextView) findViewById(R.id.txt_msg)).setText(msg);
	}
}
