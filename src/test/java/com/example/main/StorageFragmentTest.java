/*
 * Checks MainActivity's storage tab against files made under external storage: listing and
 * entering folders, opening files, the back key, hidden and system entries, sorting and check-mode
 * deletion. Each test starts the activity, shows the tab through its button and reads the tab's
 * ListView through its adapter, using the helpers at the end. Most tests go through start(), which
 * clears the first-start flag; the deletion test starts as a first start so its scan fills the
 * category lists it checks last.
 */
package com.example.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.aaafilebroswer.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class StorageFragmentTest extends AppTest {

	@Test
	public void listsFoldersEntersThemAndOpensFiles() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		File image = file("Docs/a.png", 10);
		File text = file("Docs/b.txt", 10);
		MainActivity main = start();
		StorageFragment storage = storage(main);
		ListView list = list(storage);
		assertEquals(root.getAbsolutePath(), text(storage, R.id.path_1_text));
		assertEquals(Arrays.asList("Docs"), names(list));
		View row = row(list, 0);
		assertEquals("Docs", ((TextView) row.findViewById(R.id.list_item_path)).getText().toString());
		// The date column shows the folder's own last-modified time as year-month-day:hour-minute,
		// so the expectation uses the time of Docs, not of a file in it.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd:HH-mm").format(new Date(image.getParentFile().lastModified())),
				((TextView) row.findViewById(R.id.list_item_lastTime)).getText().toString());
		assertEquals(R.drawable.icon_fouder, shadowOf(((ImageView) row.findViewById(R.id.list_item_icon))
				.getDrawable()).getCreatedFromResId());

		// Clicking a folder row replaces the list with that folder's children and shows the new
		// path in path_1_text.
		list.performItemClick(row, 0, 0);
		assertEquals(image.getParent(), text(storage, R.id.path_1_text));
		assertEquals(Arrays.asList("a.png", "b.txt"), names(list));
		// An image opens in SeeImageActivity with its absolute path in "absPath"; other files go
		// through a chooser wrapping an ACTION_VIEW intent, here typed text/plain for .txt.
		list.performItemClick(row(list, 0), 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SeeImageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(image.getAbsolutePath(), intent.getStringExtra("absPath"));
		list.performItemClick(row(list, 1), 1, 1);
		intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
		Intent view = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(text), view.getData());
		assertEquals("text/plain", view.getType());
	}

	@Test
	public void backLeavesCheckModeThenGoesUpThenFinishesAtTheRoot() throws Exception {
		File inner = file("Docs/Inner/c.txt", 1).getParentFile();
		MainActivity main = start();
		StorageFragment storage = storage(main);
		ListView list = list(storage);
		// Two clicks walk root, Docs, Docs/Inner; each back press then undoes one step: first it
		// leaves check mode without changing folder, then climbs one level per press, and only at
		// the root finishes the activity.
		list.performItemClick(row(list, 0), 0, 0);
		list.performItemClick(row(list, 0), 0, 0);
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.list_item_checkbox).getVisibility());
		back(main);
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.list_item_checkbox).getVisibility());
		assertEquals(inner.getAbsolutePath(), text(storage, R.id.path_1_text));
		back(main);
		assertEquals(inner.getParent(), text(storage, R.id.path_1_text));
		back(main);
		assertEquals(Arrays.asList("Docs"), names(list));
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void hiddenAndSystemEntriesFollowThePreferencesAndTheDrawerSwitches() throws Exception {
		file(".hidden", 1);
		file("Android/x", 1);
		file("LOST.DIR/x", 1);
		file("Docs/.inner", 1);
		file("Docs/Android/x", 1);
		// With both flags on, the root lists every entry, sorted by name.
		auto().putBoolean("showInvisibleFile", true).putBoolean("showSysFile", true).commit();
		MainActivity main = start();
		StorageFragment storage = storage(main);
		ListView list = list(storage);
		assertEquals(Arrays.asList(".hidden", "Android", "Docs", "LOST.DIR"), names(list));
		// Switch 2 turns system entries off: Android and LOST.DIR leave the root, yet Docs/Android
		// still shows inside Docs, so those names are filtered only at the root.
		main.findViewById(R.id.storage_setting_switch_2).performClick();
		idle();
		assertEquals(Arrays.asList(".hidden", "Docs"), names(list));
		list.performItemClick(row(list, 1), 1, 1);
		assertEquals(Arrays.asList(".inner", "Android"), names(list));
		// Switch 1 turns hidden entries off, dropping .inner.
		main.findViewById(R.id.storage_setting_switch_1).performClick();
		idle();
		assertEquals(Arrays.asList("Android"), names(list));
		back(main);
		assertEquals(Arrays.asList("Docs"), names(list));
	}

	@Test
	public void sortsByNameOrBySize() throws Exception {
		// Sizes run against the names and B.txt is upper case, so a, B, c shows a case-insensitive
		// name order and c, B, a an ascending size order (10, 20, 30 bytes).
		file("a.txt", 30);
		file("B.txt", 20);
		file("c.txt", 10);
		MainActivity main = start();
		StorageFragment storage = storage(main);
		ListView list = list(storage);
		assertEquals(Arrays.asList("a.txt", "B.txt", "c.txt"), names(list));
		click(storage, R.id.menu_item_1);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(main.getString(R.string.sort_type_by_lenght), dialog.getItems()[1].toString());
		dialog.clickOnItem(1);
		assertEquals(Arrays.asList("c.txt", "B.txt", "a.txt"), names(list));
		click(storage, R.id.menu_item_1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(Arrays.asList("a.txt", "B.txt", "c.txt"), names(list));
	}

	@Test
	public void longPressChecksAndDeletesFilesAndFolders() throws Exception {
		File a = file("a.txt", 1);
		// dir is Dir itself, two levels above c.txt, so deleting it must remove a nested folder, a
		// 200 KB png and an mp3.
		File dir = file("Dir/Sub/c.txt", 1).getParentFile().getParentFile();
		file("Dir/Sub/p.png", 200 * 1024);
		file("Dir/song.mp3", 1);
		file("b.txt", 1);
		// the first start, whose scan fills the category tab's lists
		MainActivity main = startMain();
		StorageFragment storage = storage(main);
		ListView list = list(storage);
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.list_item_checkbox).getVisibility());
		assertEquals(main.getString(R.string.menu_item_delete), text(storage, R.id.menu_item_1_text));
		assertEquals(main.getString(R.string.menu_item_allSelected), text(storage, R.id.menu_item_2_text));
		assertEquals(main.getString(R.string.menu_item_cancle), text(storage, R.id.menu_item_3_text));
		click(storage, R.id.menu_item_3);
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.list_item_checkbox).getVisibility());
		assertEquals(main.getString(R.string.menu_item_sort), text(storage, R.id.menu_item_1_text));

		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		// Delete with nothing checked only shows a toast and leaves the list as it was.
		click(storage, R.id.menu_item_1);
		assertEquals("请选择一个文件", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("a.txt", "b.txt", "Dir"), names(list));
		// In check mode a row click toggles that row's check box instead of opening the file.
		list.performItemClick(row(list, 0), 0, 0);
		click(storage, R.id.menu_item_1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(a.exists());
		assertEquals(Arrays.asList("b.txt", "Dir"), names(list));

		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		// Select-all checks every row; row 1 is Dir, so delete removes the folder with all its
		// contents.
		click(storage, R.id.menu_item_2);
		assertTrue(((CheckBox) row(list, 1).findViewById(R.id.list_item_checkbox)).isChecked());
		click(storage, R.id.menu_item_1);
		assertFalse(dir.exists());
		assertEquals(new ArrayList<String>(), names(list));
		// Deleting through the tab also empties the scanned category lists: each button opens
		// sorted_details_listView, which must have no rows, and back closes it before the next
		// button.
		for (int button : new int[] { R.id.sorted_picture_but, R.id.sorted_music_but, R.id.sorted_doc_but }) {
			main.findViewById(button).performClick();
			ListView sorted = (ListView) main.findViewById(R.id.sorted_details_listView);
			assertEquals(0, sorted.getAdapter().getCount());
			back(main);
		}
	}

	/**
	 * A later start: the tab does not use the first start's scan, whose end can reach MainActivity
	 * before the pager has made its pages.
	 */
	private static MainActivity start() throws Exception {
		auto().putBoolean(MainActivity.VALUE_ISFIRST_START, false).commit();
		return startMain();
	}

	/**
	 * The same "auto" file holds the first-start flag and the hidden and system flags; commit()
	 * writes at once, so values are set before the activity is built.
	 */
	private static SharedPreferences.Editor auto() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("auto", Context.MODE_PRIVATE).edit();
	}

	/** The storage tab, shown by its tab button. */
	private static StorageFragment storage(MainActivity main) {
		main.findViewById(R.id.storage_button).performClick();
		idle();
		return (StorageFragment) main.adapt.getstorageFragment();
	}

	private static ListView list(StorageFragment storage) {
		return (ListView) storage.getView().findViewById(R.id.list);
	}

	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row each call, so assertions see its
		// current state, such as check box visibility right after check mode changes.
		return list.getAdapter().getView(position, null, list);
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The adapter's items are File objects, collected in adapter order, which is the shown
			// order.
			names.add(((File) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	private static String text(StorageFragment storage, int id) {
		return ((TextView) storage.getView().findViewById(id)).getText().toString();
	}

	private static void click(StorageFragment storage, int id) {
		storage.getView().findViewById(id).performClick();
	}

	private static void back(MainActivity main) {
		// The back key goes straight to MainActivity.onKeyDown, not through the window, so only
		// the activity's own back handling is exercised.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}
}
