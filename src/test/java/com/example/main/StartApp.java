package com.example.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as the launcher does (the host's part, here Robolectric) and writes a picture of
 * each screen under target/. Run by the README's start command, not by the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// the device's data partition: 16 GB, 6 GB of it free
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 4194304, 1572864, 1572864);
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		picture(splash, "splash");
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		while (!SplashActivity.isScanDone) {
			Thread.sleep(50);
		}
		// the storage gauge animates from a timer for about two seconds
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		picture(main, "main");
	}

	private static void picture(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target", name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("wrote " + file.getAbsolutePath());
	}
}
