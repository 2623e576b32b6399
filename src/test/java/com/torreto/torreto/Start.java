package com.torreto.torreto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.torreto.torreto.ui.login.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (the host's part): runs the app from its launcher against the API stand-in, follows each
 * screen it opens, prints its texts and saves a PNG of it under target/screens/.
 * -Dphone=<number> first logs that phone in with the code the stand-in sends; -Dopen=<activity class>
 * -Dextras=key=value,... opens one screen directly.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		TestSupport.server();
		TestSupport.grantPermissions();
		Intent intent = new Intent();
		String open = System.getProperty("open", SplashActivity.class.getName());
		intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), open));
		if (System.getProperty("phone") != null) {
			Activity guide = TestSupport.login(System.getProperty("phone"));
			if (System.getProperty("open") == null) {
				intent = shadowOf(guide).getNextStartedActivity();
			}
		}
		for (String pair : System.getProperty("extras", "").split(",")) {
			if (pair.contains("=")) {
				intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
			}
		}
		new File("target/screens").mkdirs();
		for (int screen = 1; intent != null && screen <= 10; screen++) {
			Activity activity = TestSupport.open(intent);
			TestSupport.settle(4000);
			show(activity, screen);
			intent = shadowOf(activity).getNextStartedActivity();
			if (intent == null) {
				intent = shadowOf(activity.getApplication()).getNextStartedActivity();
			}
		}
	}

	private void show(Activity activity, int screen) throws Exception {
		View v = activity.getWindow().getDecorView();
		String name = screen + "-" + activity.getClass().getSimpleName();
		System.out.println("== " + name + "\n" + TestSupport.texts(v));
		Bitmap b = Bitmap.createBitmap(Math.max(v.getWidth(), 320), Math.max(v.getHeight(), 480), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream("target/screens/" + name + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}
}
