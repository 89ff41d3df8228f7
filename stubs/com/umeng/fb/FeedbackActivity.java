// Stand-in for the Umeng feedback screen: a text field and a send button; sending thanks the user
// and closes the screen.
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

public class FeedbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText text = new EditText(this);
		text.setHint("意见反馈");
		text.setMinLines(4);
		Button send = new Button(this);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (text.getText().length() > 0) {
					Toast.makeText(FeedbackActivity.this, "谢谢您的反馈", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
		layout.addView(text);
		layout.addView(send);
		setContentView(layout);
	}
}
