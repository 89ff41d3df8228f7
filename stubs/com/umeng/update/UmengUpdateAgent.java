// Stand-in for the Umeng update SDK (an outside service): a check finds no update, so the
// settings change nothing.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void setDeltaUpdate(boolean delta) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	/**
	 * Checks for a newer version; there is none, so nothing is shown.
	 */
	public static void update(Context context) {
	}
}
