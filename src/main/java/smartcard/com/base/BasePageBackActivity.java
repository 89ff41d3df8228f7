/*
 * Base Activity that pages extend: onCreate stores the activity as its own context, onBack
 * finishes it, and isServiceRunning asks the ActivityManager for every running service and
 * compares each one's class name.
 */
package smartcard.com.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.List;

/**
 * 基本的页面的基类，每个页面都需要继承这个类
 * 
 */
public class BasePageBackActivity extends Activity {
	Context context;
	ActivityManager activityManagerIsRun;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
	}

	/**
	 * 处理返回事件
	 * 
	 * @param v
	 */
	public void onBack(View v) {
		this.finish();
	}

	/**
	 * 判断某个服务是否正在运行的方法
	 * 
	 * @param className
	 *            是包名+服务的类名
	 * @return true代表正在运行，false代表服务没有正在运行
	 */
	public boolean isServiceRunning(String className) {
		activityManagerIsRun = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManagerIsRun
				.getRunningServices(Integer.MAX_VALUE);
		boolean isRunning = false;
		// The match is exact and case-sensitive on the full package-qualified class name, so a
		// bare class name never matches; an empty list returns false.
		for (ActivityManager.RunningServiceInfo i : serviceList) {
			if (i.service.getClassName().equals(className)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
