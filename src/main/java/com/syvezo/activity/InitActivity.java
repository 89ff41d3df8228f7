/*
 * Runs the splash screen. onCreate binds the token service, starts the advert token service, fires
 * a news request whose reply is stored in preferences, and starts run() on a background thread.
 * run() goes through the server update, an optional token wait, the bus data download, an optional
 * auto-login, the favourite sync and the advert upload, then holds the splash until at least 6000
 * ms have passed. The worker thread reaches the UI only by posting message codes to handler, which
 * updates the status text or opens the next screen. mTokenService is written by the binding
 * callbacks on the main thread and read by the worker, which is why it is volatile.
 */
package com.syvezo.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import com.syvezo.advert.service.AdvertTokenService;
import com.syvezo.advert.service.UpdateAdvertDataService;
import com.syvezo.bus.R;
import com.syvezo.bus.service.UpdateBusDataService;
import com.syvezo.common.net.http.WBHttpRestClient;
import com.syvezo.common.service.RestTokenService;
import com.syvezo.common.utils.AsyncCallbackHandler;
import com.syvezo.common.utils.CityManager;
import com.syvezo.common.utils.PreferencesHelper;
import com.syvezo.user.activity.LoginActivity;
import com.syvezo.user.utils.UserManager;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Date;

import org.apache.http.Header;

public class InitActivity extends Activity implements Runnable {

	/**
	 * Message codes posted from run() to handler; the values only need to be distinct.
	 */
	private static final int CODE_USER_AUTO_LOGIN = 4;
	private static final int CODE_INIT_APP_COMPLETE = 1;
	private static final int CODE_UPDATE_LOCAL_SERVER = 2;
	private TextView mInitMsg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(insigma.waybook.jinan.R.layout.activity_splash);

		mInitMsg = (TextView) findViewById(insigma.waybook.jinan.R.id.logo_message);

		mCityMan = CityManager.getInstance();
		mUserMan = UserManager.getInstance();
		mPreferenceMan = PreferencesHelper.getInstance();
		
		Intent service = new Intent(this, RestTokenService.class);
		// The connection is kept in mConnection so onDestroy can unbind the same object.
		bindService(service, mConnection = new ServiceConnection()
		{
			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				mTokenService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				mTokenService = ((RestTokenService.RestTokenBinder) service).getService();
			}
		}, BIND_AUTO_CREATE);
		startService(new Intent(this, AdvertTokenService.class));
		
		String url = "http://news.example:82/qlwb/paper/news/queryRecommendNewsForMicStep.do?pageSize=2";
		
		WBHttpRestClient.get(url, new TextHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] header, String responseString)
			{
				// On success the raw response text is saved as is; a failure leaves the stored
				// news untouched.
				mPreferenceMan.updateQlwbNewsInfo(responseString);
			}

			@Override
			public void onFailure(int statusCode, Header[] header, String responseString, Throwable throwable)
			{
			}
		});
		
		// run app initialisation in background
		new Thread(this).start();
	}

	private UserManager mUserMan;

	private CityManager mCityMan;
	
	private PreferencesHelper mPreferenceMan;

	private volatile RestTokenService mTokenService;

	private ServiceConnection mConnection;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CODE_INIT_APP_COMPLETE:
				// is Login user
				Class<?> cls;
				// This is checked only when initialisation completes, so an auto-login that has
				// finished by then leads to MainActivity instead of LoginActivity.
				if (!mUserMan.isLogin())
					cls = LoginActivity.class;
				else
					cls = MainActivity.class;
				startActivity(new Intent(getApplication(), cls));
				// finish() removes the splash from the back stack, so Back from the next screen
				// does not return here.
				finish();
				break;
			case CODE_UPDATE_LOCAL_SERVER:
				mInitMsg.setText(R.string.update_local_server);
				break;
			case CODE_USER_AUTO_LOGIN:
				mInitMsg.setText(R.string.user_auto_login);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		unbindService(mConnection);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// stop key down
		return false;
	}

	@Override
	public void run() {
		long start = new Date().getTime();
		try {
			// Posted before the work starts so the status text changes while the update runs on
			// this thread.
			handler.sendEmptyMessage(CODE_UPDATE_LOCAL_SERVER);
			updateLocalServer();

			if (mCityMan.isUseToken())
			{   
				startService(new Intent(this, RestTokenService.class));
				
				long time = new Date().getTime();
				// Polls every 500 ms for at most 10 * 1000 = 10000 ms, also while the binding has not
				// delivered the service yet. A token still invalid after that aborts the remaining steps.
				while ((mTokenService == null || !mTokenService.isTokenValid()) && (new Date().getTime() - time < 10 * 1000)) {
					Thread.sleep(500);
				}
				if (mTokenService == null || !mTokenService.isTokenValid())
					throw new Exception("token failed");
			}

			// download bus data
			UpdateBusDataService.updateBusLineInfo(this);
			
			// check auto login
			if (mPreferenceMan.isAutoLogin()) {
				handler.sendEmptyMessage(CODE_USER_AUTO_LOGIN);
				doAutoLogin();
			}
			if (mUserMan.isLogin()) {
				// sync bus favorite
				UpdateBusDataService.updateBusFavorite(this);
			}
			
			// advert service
			UpdateAdvertDataService.updateAllAdverts(this);
			UpdateAdvertDataService.uploadDeviceInfo(this);
			// keep the splash screen for a minimum time
			while (new Date().getTime() - start < 6000L) {
				Thread.sleep(500);
			}
		} catch (Exception e) {
			// A failure in any step, such as the token timeout, skips the remaining steps and the
			// minimum splash wait.
			e.printStackTrace();
		}
		// Sent after success and failure alike, so the app always leaves the splash screen once
		// run() ends.
		handler.sendEmptyMessage(CODE_INIT_APP_COMPLETE);
	}

	private void updateLocalServer() throws InterruptedException {
		mCityMan.updateLocalServer(new AsyncCallbackHandler() {
			@Override
			public void onSuccess(int requestCode, Object data) {
			}

			@Override
			public void onFailure(int code, String message) {
			}
		});
	}

	private void doAutoLogin() throws InterruptedException {
		// The credentials come from preferences. Both callbacks are empty, so the outcome shows
		// only through mUserMan.isLogin() afterwards.
		final String username = mPreferenceMan.getUsername();
		final String password = mPreferenceMan.getPassword();
		mUserMan.login(username, password, new AsyncCallbackHandler() {
			@Override
			public void onSuccess(int code, Object data) {
			}

			@Override
			public void onFailure(int code, String message) {
			}
		});
	}
}
