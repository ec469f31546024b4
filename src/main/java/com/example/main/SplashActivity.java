package com.example.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.example.aaafilebroswer.R;
import com.example.database.InitDataBase;

/**
 * Launcher: on the first start the storage scan runs in the background, then the main screen
 * opens.
 */
public class SplashActivity extends Activity {
	/**
	 * MainActivity waits for this before it shows the category totals.
	 */
	public static boolean isScanDone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		SharedPreferences preferences = getSharedPreferences("auto", MODE_PRIVATE);
		if (preferences.getBoolean(MainActivity.VALUE_ISFIRST_START, true)) {
			isScanDone = false;
			new InitDataBase(getApplicationContext()).start();
		} else {
			isScanDone = true;
		}
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
