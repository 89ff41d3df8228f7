/*
 * Drives the app under Robolectric from its launcher activity through each screen it opens, and
 * prints the visible text of every screen. start builds a screen and lets waitForNext run the main
 * looper, plus any services the app started, until a new activity intent appears. It then prints
 * the screen, and if nothing was started it asks act to play the user's part. connectServices must
 * run before the first launch so that bindService calls resolve to services that already exist.
 * mServices keeps every controller, so a later start reuses the instance that answered the bind.
 */
package com.syvezo.common.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvezo.activity.InitActivity;
import com.syvezo.common.AppRule;
import com.syvezo.user.activity.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * The start command (not a test): with the stand-in servers up, launches the app's launcher
 * activity as Android would, plays the host's part (starts each activity and service the app asks
 * for, connects bound services), accepts the agreement and logs in as the seed user when those
 * screens wait for input, and prints what each screen shows.
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	/**
	 * Typed into the login screen by act; the run gets past login only if the login server accepts
	 * this pair.
	 */
	private static final String USER = "zhangsan", PASSWORD = "123456";

	@Rule
	public AppRule rule = new AppRule();

	/**
	 * Service controllers keyed by class name, filled by connectServices and by waitForNext, so a
	 * startService reaches the same instance that answered the bind.
	 */
	private final Map<String, ServiceController<?>> mServices = new HashMap<String, ServiceController<?>>();
	private Application mApp;
	/**
	 * Text of the last toast printed; waitForNext polls the latest toast every 100 ms, and this
	 * keeps each toast from printing more than once.
	 */
	private String mLastToast;

	@Test
	public void start() throws Exception {
		cardserver.TopUpServer.start(); // the card module's server, for the IC-card tile
		mApp = RuntimeEnvironment.getApplication();
		connectServices();
		Intent next = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
		// Twelve screens at most, so screens that keep opening one another cannot loop forever. A
		// null intent ends the run: the last screen opened nothing and act had nothing to do.
		for (int step = 0; step < 12 && next != null; step++) {
			Activity screen = launch(next);
			// The 1.5 s wait catches screens that move on by themselves. print runs after it, so
			// the views show what the screen loaded in the meantime.
			next = waitForNext(screen, 1500);
			print(screen);
			if (next == null)
				next = act(screen);
		}
		System.out.println("== end");
	}

	/** Connects every service of the manifest that binds, as the system would on bindService. */
	private void connectServices() throws Exception {
		// as the system does for a service in the app's own process, before the caller goes on
		shadowOf(mApp).setBindServiceCallsOnServiceConnectedDirectly(true);
		ServiceInfo[] infos = mApp.getPackageManager().getPackageInfo(mApp.getPackageName(),
				PackageManager.GET_SERVICES).services;
		// A manifest without services gives a null array, which is treated as empty.
		for (ServiceInfo info : infos == null ? new ServiceInfo[0] : infos) {
			Class<? extends android.app.Service> cls = Class.forName(info.name).asSubclass(android.app.Service.class);
			ServiceController<?> controller = Robolectric.buildService(cls).create();
			mServices.put(info.name, controller);
			// onBind is called once here with a plain intent. A null binder leaves the service
			// created but not registered for binding.
			IBinder binder = controller.get().onBind(new Intent(mApp, cls));
			if (binder != null)
				shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, cls), binder);
		}
	}

	private Activity launch(Intent intent) throws ClassNotFoundException {
		String name = intent.getComponent().getClassName();
		System.out.println("== " + name);
		// setup runs create, start and resume, so the screen's views exist and are filled before
		// waitForNext runs.
		return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
	}

	/** Runs the main thread and the services the app starts until it opens another screen. */
	private Intent waitForNext(Activity screen, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		do {
			// Each pass runs posted main-thread work first, because that is where the app's
			// startService and startActivity calls happen.
			shadowOf(Looper.getMainLooper()).idle();
			Intent service;
			// Drains every service start queued since the last pass. A service the manifest scan
			// did not build is created here, with its start intent.
			while ((service = shadowOf(mApp).getNextStartedService()) != null) {
				String name = service.getComponent().getClassName();
				ServiceController<?> controller = mServices.get(name);
				if (controller == null) {
					controller = Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), service).create();
					mServices.put(name, controller);
				}
				// The controller takes this start's intent so that onStartCommand sees its extras;
				// flags are 0 and the startId is always 1.
				controller.withIntent(service).startCommand(0, 1);
			}
			String toast = ShadowToast.getTextOfLatestToast();
			if (toast != null && !toast.equals(mLastToast))
				System.out.println("   toast: " + (mLastToast = toast));
			// Only the first started activity is taken; any others stay queued for the next call.
			Intent next = shadowOf(mApp).getNextStartedActivity();
			if (next != null)
				return next;
			// The sleep gives background threads, such as network replies, time to post back
			// before the next idle.
			Thread.sleep(100);
		} while (System.currentTimeMillis() < end);
		return null;
	}

	/** What a user does on the screens that wait for one. */
	private Intent act(Activity screen) throws Exception {
		if (screen instanceof AgreementActivity) {
			System.out.println("   -> accept");
			screen.findViewById(com.syvezo.common.R.id.agreement_accept).performClick();
		} else if (screen instanceof LoginActivity) {
			System.out.println("   -> log in as " + USER);
			((EditText) screen.findViewById(com.syvezo.user.R.id.login_username)).setText(USER);
			((EditText) screen.findViewById(com.syvezo.user.R.id.login_password)).setText(PASSWORD);
			screen.findViewById(com.syvezo.user.R.id.login_button).performClick();
		} else if (screen instanceof InitActivity) {
			// The init screen needs no input, only more time: up to 30 s for its loading to
			// finish.
			return waitForNext(screen, 30000);
		} else {
			return null;
		}
		// After the click the server's reply may take a while, so the wait is 15 s. If nothing
		// opens, the screen is printed again so an error message shows.
		Intent next = waitForNext(screen, 15000);
		if (next == null)
			print(screen);
		return next;
	}

	private void print(Activity screen) {
		System.out.println("   " + screen.getClass().getSimpleName()
				+ (screen.isFinishing() ? " (finished)" : "") + ":");
		print(screen.getWindow().getDecorView(), "     ");
		// Only the most recent dialog is checked, and only while it is still showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("   dialog:");
			print(dialog.getWindow().getDecorView(), "     ");
		}
	}

	private static void print(View view, String indent) {
		// A hidden view hides its whole subtree, so the recursion stops here.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			String text = tv.getText().toString();
			// An empty field prints its hint in brackets; an empty user field with a hint shows as
			// "(hint)".
			if (text.isEmpty() && tv.getHint() != null)
				text = "(" + tv.getHint() + ")";
			// CheckBox extends TextView, so its checked state is put before its label.
			if (view instanceof CheckBox)
				text = (((CheckBox) view).isChecked() ? "[x] " : "[ ] ") + text;
			if (!text.isEmpty())
				System.out.println(indent + view.getClass().getSimpleName() + ": " + text);
		} else if (view instanceof ImageView) {
			System.out.println(indent + "[image]");
		}
		// Children keep the same indent, so the output is a flat list in drawing order.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				print(group.getChildAt(i), indent);
		}
	}
}
