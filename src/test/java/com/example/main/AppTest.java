package com.example.main;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Starts the app as the launcher does, on files a test places in external storage. The app's
 * static state outlives a test, so it is reset first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void resetStatics() {
		SplashActivity.isScanDone = false;
		MainActivity.musicCount = MainActivity.movieCount = MainActivity.apkCount = MainActivity.imageCount = 0;
		MainActivity.musicCountLength = MainActivity.movieCountLength = 0;
		MainActivity.apkCountLength = MainActivity.imageCountLength = 0;
		SortedFragment.showSmallImage = false;
		StorageFragment.showInvisibleFile = false;
		StorageFragment.showSysFile = false;
	}

	/** A file of the given length under external storage. */
	protected static File file(String path, int length) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[length]);
		out.close();
		return file;
	}

	/** SplashActivity, then the MainActivity it starts, once the first start's scan is done. */
	protected static MainActivity startMain() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// the scan's end reaches the main screen through the dialog's dismissal
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return SplashActivity.isScanDone && (dialog == null || !dialog.isShowing());
			}
		});
		return main;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for background threads and tasks. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
