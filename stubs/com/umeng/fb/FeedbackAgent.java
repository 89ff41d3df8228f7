// Stand-in for the Umeng feedback SDK (an outside service): sync has nothing to fetch and the
// feedback screen is a plain text form (FeedbackActivity).
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {

	private final Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	public void sync() {
	}

	public void startFeedbackActivity() {
		mContext.startActivity(new Intent(mContext, FeedbackActivity.class));
	}
}
