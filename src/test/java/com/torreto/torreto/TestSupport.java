package com.torreto.torreto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torreto.torreto.cache.SharedPreferencesManager;
import com.torreto.torreto.ui.login.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import api.ApiServer;

/** Starts the API stand-in once, points the app at it, and waits for the app's replies. */
public class TestSupport {
	private static ApiServer server;

	/** Readies a test: the API stand-in (started once), the app pointed at it, the click guard cleared. */
	public static synchronized ApiServer server() {
		allowClick();
		if (server == null) {
			try {
				server = ApiServer.start(0);
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
		}
		GlobalConfig.BASE_HTTP_URL = server.baseUrl();
		return server;
	}

	/** Runs the main looper until the condition holds (replies come from loopj's threads). */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets timers and requests run for the given time. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** The next activity that the given one started, built and shown as the system would. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			intent = shadowOf(from.getApplication()).getNextStartedActivity();
		}
		if (intent == null) {
			throw new AssertionError("no activity started by " + from.getClass().getSimpleName());
		}
		return open(intent);
	}

	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) {
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Every visible text on the screen, one per line. */
	public static String texts(View v) {
		StringBuilder b = new StringBuilder();
		collect(v, b);
		return b.toString();
	}

	private static void collect(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			b.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	/** Grants what the manifest asks, as a user grants it (GuideActivity's getDeviceId needs READ_PHONE_STATE). */
	public static void grantPermissions() {
		Application app = RuntimeEnvironment.getApplication();
		try {
			shadowOf(app).grantPermissions(app.getPackageManager()
					.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Logs the phone's user in as a user does: SplashActivity, then GuideActivity's phone login with the code the
	 * stand-in sent. Returns the GuideActivity; next(it) opens the screen it went on to.
	 */
	public static Activity login(String phone) {
		server();
		grantPermissions();
		new SharedPreferencesManager().remove("Status"); // a second login in one test starts logged out
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		settle(2000);
		Activity guide = next(splash);
		ViewPager pages = (ViewPager) guide.findViewById(R.id.guide);
		pages.setCurrentItem(pages.getAdapter().getCount() - 1); // swipes on to the login page
		shadowOf(Looper.getMainLooper()).idle();
		ApiServer.store.smsTimes.remove(phone); // lets a test log a phone in again within the resend gap
		ApiServer.store.smsCodes.remove(phone);
		((EditText) guide.findViewById(R.id.login_phone_register_edittext)).setText(phone);
		click(guide.findViewById(R.id.login_phone_getcode));
		waitFor(() -> ApiServer.store.smsCodes.get(phone) != null);
		((EditText) guide.findViewById(R.id.login_phonecode_edittext)).setText(ApiServer.store.smsCodes.get(phone));
		click(guide.findViewById(R.id.login_byphone_bt));
		waitFor(guide::isFinishing);
		return guide;
	}

	/** Clears the app's 500 ms double-click guard, whose time is static and outlives a test's clock. */
	public static void allowClick() {
		try {
			java.lang.reflect.Field f = com.torreto.torreto.util.UiUtils.class.getDeclaredField("lastClickTime");
			f.setAccessible(true);
			f.setLong(null, Long.MIN_VALUE / 2);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Clicks v and returns the timer thread that the click started (java.util.Timer names it "Timer-<n>"). */
	public static Thread clickStartingTimer(View v) {
		java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
		click(v);
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("Timer-") && !before.contains(t))
				return t;
		throw new AssertionError("no timer started");
	}

	/** Clicks as a user does, a second after the last click (the app drops double clicks). */
	public static void click(View v) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		v.performClick();
	}
}
