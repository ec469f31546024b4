/*
 * Drives a first app start and a later one through SplashActivity and MainActivity, holding the
 * InitDataBase scan thread back until the progress dialog has been checked. One latch orders this:
 * the scan thread blocks on it at its first log line, the test counts it down once the dialog is
 * seen showing, and teardown counts it down again so a failed test never leaves the thread
 * waiting.
 */
package com.example.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.example.aaafilebroswer.R;
import com.example.database.FilesOpenHelper;
import com.example.database.InitDataBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public class StartTest extends AppTest {
	private final CountDownLatch seen = new CountDownLatch(1);

	@After
	public void releaseTheScan() {
		seen.countDown();
		// Restores Robolectric's default log output for the next test.
		ShadowLog.stream = null;
	}

	@Test
	public void firstStartScansWhileTheDialogShowsLaterStartsDoNot() throws Exception {
		file("Music/a.mp3", 2 * 1024 * 1024);
		file("Music/b.ape", 10);
		file("DCIM/c.png", 1024);
		file("d.apk", 10);
		// the scan's thread stops at its first log line until the dialog has been seen
		ShadowLog.stream = new PrintStream(new ByteArrayOutputStream()) {
			// Only println(String) is overridden; lines from other threads are dropped, and an
			// interrupt just lets the scan go on.
			public void println(String line) {
				try {
					if (Thread.currentThread() instanceof InitDataBase) {
						seen.await();
					}
				} catch (InterruptedException e) {
				}
			}
		};
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				next).create();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("扫描手机文件，请等待..", shadowOf((ProgressDialog) dialog).getMessage());
		assertTrue(dialog.isShowing());
		seen.countDown();
		MainActivity main = controller.start().postCreate(null).resume().visible().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !dialog.isShowing();
			}
		});
		// The 2 MB file plus the 10-byte .ape file gives "2MB" and count 2, so .ape counts as
		// music and sizes show whole megabytes rounded down; the 1024-byte png likewise shows 0MB.
		assertEquals("音乐: 2MB 数量: 2",
				((TextView) main.findViewById(R.id.music_count_textView)).getText().toString());
		assertEquals("图片: 0MB 数量: 1",
				((TextView) main.findViewById(R.id.image_count_textView)).getText().toString());
		assertEquals("安装包: 0MB 数量: 1",
				((TextView) main.findViewById(R.id.apk_count_textView)).getText().toString());

		// A file added after the first scan is not picked up: the later start shows no new dialog
		// and the music table still holds only the first scan's 2 rows.
		file("Music/later.mp3", 10);
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(SplashActivity.isScanDone);
		Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
		assertEquals(dialog, ShadowDialog.getLatestDialog());
		Cursor cursor = new FilesOpenHelper(main).getReadableDatabase().query("files", null,
				"type=?", new String[] { "music" }, null, null, null);
		assertEquals(2, cursor.getCount());
		assertFalse(cursor.isClosed());
	}
}
