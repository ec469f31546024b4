/*
 * Robolectric tests of the main screen: the drawer's three switches, its about dialog, the back
 * key, and the two tabs. names reads the storage tab's list, and settledOpen runs the main looper
 * and drives the drawer's scrolling so that its open state can be checked. The first test opens
 * the picture category and leaves it. It then opens the drawer and checks that each switch changes
 * what the tabs show and is saved in the "auto" preferences. Back then closes the drawer without
 * finishing the activity. The second test checks the pager page, the tab text alpha and the top
 * widget's "address" field after each way of switching tabs.
 */
package com.example.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.example.aaafilebroswer.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class MainScreenTest extends AppTest {

	/**
	 * One shared key-down event for back, since onKeyDown takes both the key code and an event.
	 */
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	/** The names the storage tab lists. */
	private static List<String> names(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The test expects each item of this adapter to be a File, and the names keep the
			// list's order.
			names.add(((File) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	/** DrawerLayout moves only when computeScroll runs. */
	private static boolean settledOpen(MainActivity main) {
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		// Five rounds of 300 ms give 1.5 s of looper time, and the drawer steps once per round
		// through computeScroll.
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			drawer.computeScroll();
		}
		// The drawer's open state is read for side_fragment, the child view the menu button slides
		// in.
		return drawer.isDrawerOpen(main.findViewById(R.id.side_fragment));
	}

	@Test
	public void drawerSwitchesAreSavedAndSentToTheTabsAboutShowsBackCloses() throws Exception {
		// A dot-file, a file under Android, and a 1024-byte image: all three are hidden while
		// their switches are off.
		file(".hidden", 1);
		file("Android/data.txt", 1);
		file("DCIM/small.png", 1024);
		MainActivity main = startMain();
		main.findViewById(R.id.sorted_picture_but).performClick();
		ListView dirs = (ListView) main.findViewById(R.id.sorted_details_listView);
		// While small images are off, the 1024-byte image gives DCIM no row, so the folder list is
		// empty.
		assertEquals(0, dirs.getAdapter().getCount());
		// Back leaves the picture list for the overview before the drawer is opened.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		idle();
		main.findViewById(R.id.menu_item_setting).performClick();
		assertTrue(settledOpen(main));
		assertFalse(names(main).contains(".hidden"));
		assertFalse(names(main).contains("Android"));

		// Switch 1 shows dot-files, switch 2 shows the Android folder and switch 3 shows small
		// images. idle after each click lets posted list updates run before the asserts.
		main.findViewById(R.id.storage_setting_switch_1).performClick();
		idle();
		assertTrue(names(main).contains(".hidden"));
		main.findViewById(R.id.storage_setting_switch_2).performClick();
		idle();
		assertTrue(names(main).contains("Android"));
		main.findViewById(R.id.storage_setting_switch_3).performClick();
		idle();
		assertTrue(SortedFragment.showSmallImage);
		// The folder list already on screen gains its DCIM row, so switch 3 reaches SortedFragment
		// as well as the storage tab.
		assertEquals(1, dirs.getAdapter().getCount());
		SharedPreferences auto = main.getSharedPreferences("auto", Context.MODE_PRIVATE);
		assertTrue(auto.getBoolean("showInvisibleFile", false));
		assertTrue(auto.getBoolean("showSysFile", false));
		assertTrue(auto.getBoolean("showSmallImage", false));

		main.findViewById(R.id.about).performClick();
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		about.findViewById(R.id.but_right).performClick();
		assertFalse(about.isShowing());

		// Clearing the preferences first shows that the back key writes the flags again:
		// showSmallImage reads true after back.
		auto.edit().clear().commit();
		// Back returns true because closing the open drawer uses it up, and the activity keeps
		// running.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		assertFalse(settledOpen(main));
		assertTrue(auto.getBoolean("showSmallImage", false));
		assertFalse(main.isFinishing());
		// other keys, such as volume, go on to the system
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void tabButtonsAndSwipesSwitchPagesTheTextsAndTheTopWidget() throws Exception {
		MainActivity main = startMain();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		View sortedText = main.findViewById(R.id.sorted_button_text);
		View storageText = main.findViewById(R.id.storage_button_text);
		View topWidget = main.findViewById(R.id.main_topwidget);

		main.findViewById(R.id.storage_button).performClick();
		// The storage button selects page 1. The active tab's text gets alpha 1.0 and the other
		// gets 0.6, and the widget's address is 2 for storage and 1 for sorted.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(0.6f, sortedText.getAlpha(), 0);
		assertEquals(1.0f, storageText.getAlpha(), 0);
		assertEquals(2, (int) ReflectionHelpers.getField(topWidget, "address"));

		main.findViewById(R.id.sorted_button).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(1.0f, sortedText.getAlpha(), 0);
		assertEquals(0.6f, storageText.getAlpha(), 0);
		assertEquals(1, (int) ReflectionHelpers.getField(topWidget, "address"));

		// Setting the page directly gives the same texts and address as the button does.
		pager.setCurrentItem(1);
		assertEquals(0.6f, sortedText.getAlpha(), 0);
		assertEquals(1.0f, storageText.getAlpha(), 0);
		assertEquals(2, (int) ReflectionHelpers.getField(topWidget, "address"));
	}
}
