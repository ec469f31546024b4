/*
 * A background thread walks the whole external storage tree and sorts each file into a type by its
 * extension. It writes a database row for each matched file and keeps counts and byte totals for
 * movies, music, images and APKs. After the walk it commits those eight totals to the "count"
 * preferences and then sets SplashActivity.isScanDone, which it cleared at the start.
 */
package com.example.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.example.main.SplashActivity;

import java.io.File;
import java.util.regex.Pattern;

public class InitDataBase extends Thread {

	public final File file = Environment.getExternalStorageDirectory();
	Context context;
	/**
	 * Each pattern must match the whole name with at least one character before the dot and is
	 * case-sensitive: "a.mp4" matches, "A.MP4" and ".mp4" do not; only music also accepts
	 * uppercase "APE".
	 */
	private Pattern movie = Pattern.compile(".+\\.((rmvb)|(rm)|(mp4))");
	private Pattern music = Pattern.compile(".+\\.((mp3)|(ape)|(APE))");
	private Pattern document = Pattern
			.compile(".+\\.((doc)|(docx)|(xls)|(txt)|(pdf))");
	private Pattern image = Pattern.compile(".+\\.((png)|(jpg))");
	private Pattern apk = Pattern.compile(".+\\.apk");
	DBTools dbTools;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * These totals live on the instance and only grow during the walk, so one run's results are
	 * what gets saved.
	 */
	private int movieCount, musicCount, apkCount, imageCount;
	private long movieCountLength, musicCountLength, apkCountLength,
			imageCountLength;

	public InitDataBase(Context context) {
		this.context = context;
		preferences = context.getApplicationContext().getSharedPreferences(
				"count", Context.MODE_PRIVATE);
		dbTools = new DBTools(context);
	}

	@Override
	public void run() {
		SplashActivity.isScanDone = false;
		scanFile(file);
		savaInfoAtSmall();
		SplashActivity.isScanDone = true;

	}

	private void scanFile(File dir) {
		File[] files = dir.listFiles();
		// unreadable directories yield no listing
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				scanFile(file);
			} else {
				String name = file.getName();
				// The first pattern that matches decides the type; a name matching none is skipped
				// and never stored.
				if (movie.matcher(name).matches()) {
					dbTools.insetByFile(file, DBUtils.TYPE_MOVIE);
					movieCount++;
					movieCountLength += file.length();
				} else if (music.matcher(name).matches()) {
					dbTools.insetByFile(file, DBUtils.TYPE_MUSIC);
					musicCount++;
					musicCountLength += file.length();
				} else if (document.matcher(name).matches()) {
					// Documents are stored but, unlike the other types, add to no count or byte
					// total.
					dbTools.insetByFile(file, DBUtils.TYPE_DOCUMENT);
				} else if (image.matcher(name).matches()) {
					dbTools.insetByFile(file, DBUtils.TYPE_IMAGE);
					imageCount++;
					imageCountLength += file.length();
				} else if (apk.matcher(name).matches()) {
					dbTools.insetByFile(file, DBUtils.TYPE_APK);
					apkCount++;
					apkCountLength += file.length();
				}

			}
		}
	}

	private void savaInfoAtSmall() {
		Log.d("filebrowser", "init data base  editor put musicCount  null: "
				+ musicCount);
		boolean isPutSuccess;
		editor = preferences.edit();
		editor.putLong("musicCountLength", musicCountLength);
		editor.putLong("movieCountLength", movieCountLength);
		editor.putLong("apkCountLength", apkCountLength);
		editor.putLong("imageCountLength", imageCountLength);
		editor.putInt("musicCount", musicCount);
		editor.putInt("movieCount", movieCount);
		editor.putInt("apkCount", apkCount);
		editor.putInt("imageCount", imageCount);
		Log.d("filebrowser", "init data base  editor put musicCount : " + musicCount);
		// commit writes synchronously and reports whether the values were persisted; here the
		// result is only logged.
		isPutSuccess = editor.commit();
		Log.d("filebrowser", "init data base  editor put right  : " + isPutSuccess);

	}

}
