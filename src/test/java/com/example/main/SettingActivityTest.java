/*
 * Tests SettingActivity on its own. Its three switches start from the "auto" preferences. Its
 * about dialog opens and closes. Ok finishes with result 9 and an intent carrying the flags, while
 * the back button and the back key both finish with result 1. The flags are saved to preferences
 * as well. auto reads the same preferences file the activity uses, so the test can seed it before
 * setup and read it after destroy.
 */
package com.example.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.Switch;

import com.example.aaafilebroswer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SettingActivityTest extends AppTest {

	private static SharedPreferences auto() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("auto", Context.MODE_PRIVATE);
	}

	@Test
	public void opensWithTheSavedFlagsAndOkReturnsThemAsResult9AndSavesThem() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// getActivityInfo throws when SettingActivity is not declared for the package, which is
		// one reason the test declares Exception.
		context.getPackageManager().getActivityInfo(new ComponentName(context, SettingActivity.class), 0);
		// Only showSysFile is saved before the activity starts, so only switch 2 should start
		// checked.
		auto().edit().putBoolean("showSysFile", true).commit();
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity setting = controller.get();
		assertFalse(((Switch) setting.findViewById(R.id.storage_setting_switch_1)).isChecked());
		assertTrue(((Switch) setting.findViewById(R.id.storage_setting_switch_2)).isChecked());
		assertFalse(((Switch) setting.findViewById(R.id.storage_setting_switch_3)).isChecked());

		setting.findViewById(R.id.about).performClick();
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		about.findViewById(R.id.but_right).performClick();
		assertFalse(about.isShowing());

		setting.findViewById(R.id.storage_setting_switch_1).performClick();
		setting.findViewById(R.id.storage_setting_switch_2).performClick();
		// Switch 1 is turned on and switch 2 off before ok. The result extras are read with
		// defaults opposite to the expected values, so a missing extra fails the test.
		setting.findViewById(R.id.storage_setting_ok).performClick();
		assertTrue(setting.isFinishing());
		assertEquals(9, shadowOf(setting).getResultCode());
		Intent result = shadowOf(setting).getResultIntent();
		assertTrue(result.getBooleanExtra("showInvisibleFile", false));
		assertFalse(result.getBooleanExtra("showSysFile", true));
		assertFalse(result.getBooleanExtra("showSmallImage", true));
		// Preferences are read only after destroy, and the test expects the flags to be saved by
		// then.
		controller.destroy();
		assertTrue(auto().getBoolean("showInvisibleFile", false));
		assertFalse(auto().getBoolean("showSysFile", true));
	}

	@Test
	public void backButtonAndBackKeyReturn1AndTheFlagsAreStillSaved() throws Exception {
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity setting = controller.get();
		// Switch 3 is turned on, then the back button is pressed: the result code is 1, yet the
		// flag is still saved.
		setting.findViewById(R.id.storage_setting_switch_3).performClick();
		setting.findViewById(R.id.storage_setting_back).performClick();
		assertTrue(setting.isFinishing());
		assertEquals(1, shadowOf(setting).getResultCode());
		controller.destroy();
		assertTrue(auto().getBoolean("showSmallImage", false));

		// A new activity reads the saved flag, so switch 3 starts checked.
		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertTrue(((Switch) setting.findViewById(R.id.storage_setting_switch_3)).isChecked());
		// The back key gives the same result code as the back button.
		setting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(setting.isFinishing());
		assertEquals(1, shadowOf(setting).getResultCode());
	}
}
