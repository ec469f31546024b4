/*
 * Robolectric tests of the sorted tab. They cover the overview counts and the data-partition
 * gauge, the category lists that open a file through a chooser, and picture folders leading to a
 * grid and then the image viewer. They also cover check mode with share and delete, search,
 * refresh, back navigation, size labels and the scan's typing by extension. Other tests cover
 * CompressImg and the thumbnail loading of the adapters. start must run first, because view,
 * click, tap, longPress, row and names all read the fragment it stores. Each action helper runs
 * the looper afterwards so that posted work lands before the asserts.
 */
package com.example.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.aaafilebroswer.R;
import com.example.adapter.GridViewAdapter;
import com.example.adapter.GridViewCursorAdapte;
import com.example.adapter.ImageDirAdapte;
import com.example.adapter.MyAdapte;
import com.example.adapter.MyCursorAdapte;
import com.example.database.FilesOpenHelper;
import com.example.tool.CompressImg;
import com.example.widget.CircelProgress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SortedFragmentTest extends AppTest {

	private MainActivity main;
	private SortedFragment sorted;

	private void start() throws Exception {
		main = startMain();
		// The fragment comes from the MainActivity's pager adapter, the same instance the tab
		// shows.
		sorted = (SortedFragment) main.adapt.getsortedFragment();
	}

	private View view(int id) {
		return sorted.getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private void click(int id) {
		view(id).performClick();
		idle();
	}

	private void back() {
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	private View row(int listId, int pos) {
		AdapterView<?> list = (AdapterView<?>) view(listId);
		// Builds a fresh row from the adapter instead of reading a child on screen. Any position
		// can be read this way, and the row shows the adapter's current state.
		return list.getAdapter().getView(pos, null, list);
	}

	private void tap(int listId, int pos) {
		((AdapterView<?>) view(listId)).performItemClick(row(listId, pos), pos, pos);
		idle();
	}

	private void longPress(int listId) {
		AdapterView<?> list = (AdapterView<?>) view(listId);
		// The long-press listener is called directly on row 0. Which row is pressed only starts
		// check mode, and the taps that follow pick the rows.
		list.getOnItemLongClickListener().onItemLongClick(list, row(listId, 0), 0, 0);
		idle();
	}

	/** The names the rows of a list show. */
	private List<String> names(int listId) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < ((AdapterView<?>) view(listId)).getCount(); i++) {
			// Each row shows its name in list_item_path, so this works for every list that uses
			// that row layout.
			names.add(((TextView) row(listId, i).findViewById(R.id.list_item_path)).getText().toString());
		}
		return names;
	}

	/** The intent inside the chooser the app started last. */
	private Intent chosen(String action) {
		// Takes the next intent the activity started. It must be a chooser wrapping an intent with
		// the given action.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(action, intent.getAction());
		return intent;
	}

	private static String path(String path) {
		// Expected paths are absolute under external storage, the form in which the intents carry
		// them.
		return new File(Environment.getExternalStorageDirectory(), path).getAbsolutePath();
	}

	@Test
	public void overviewShowsEachCategoryAndTheDataPartition() throws Exception {
		// 16 GB, 6 GB of it available: 10240 MB used of 16384 MB
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 4194304, 1572864, 1572864);
		// 2 << 20 is 2 MB, so the two images make 3 MB in 2 files. Sizes show in whole MB.
		file("DCIM/a.png", 2 << 20);
		file("DCIM/b.jpg", 1 << 20);
		file("Movies/c.mp4", 3 << 20);
		file("Music/d.mp3", 1 << 20);
		file("e.apk", 5 << 20);
		start();
		assertEquals("图片: 3MB 数量: 2", text(R.id.image_count_textView));
		assertEquals("视频: 3MB 数量: 1", text(R.id.movie_count_textView));
		assertEquals("音乐: 1MB 数量: 1", text(R.id.music_count_textView));
		assertEquals("安装包: 5MB 数量: 1", text(R.id.apk_count_textView));
		final View gauge = view(R.id.sorted_circelProgress);
		// The gauge's max is the partition size in MB, 16384. Its percent animates to 10240 /
		// 16384 = 0.625, hence the wait.
		assertEquals(16384L, (long) ReflectionHelpers.getField(gauge, "maxLengh"));
		waitFor(() -> (Float) ReflectionHelpers.getField(gauge, "percent") == 0.625f);
		// a gauge made in code draws; a new max while it animates keeps the animation's target
		final CircelProgress made = new CircelProgress(main);
		// Drawing before any max is set must not fail.
		made.draw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		made.setMax(1000);
		made.setSecondaryProgress(500);
		// Waiting until currentLenth moves ensures the animation toward 500 is running before the
		// max changes.
		waitFor(() -> (Long) ReflectionHelpers.getField(made, "currentLenth") > 0);
		made.setMax(2000);
		// The target of 500 is kept under the new max, so the percent ends at 500 / 2000 = 0.25.
		waitFor(() -> (Float) ReflectionHelpers.getField(made, "percent") == 0.25f);
	}

	@Test
	public void categoryButtonsListTheirRowsAndATapOpensTheFile() throws Exception {
		String[] names = { "a.mp3", "b.mp4", "c.apk", "d.txt" };
		for (String name : names) {
			// One 10-byte file per category in one folder, so only the extension decides each
			// category.
			file("x/" + name, 10);
		}
		start();
		int[] buttons = { R.id.sorted_music_but, R.id.sorted_movie_but, R.id.sorted_apk_but,
				R.id.sorted_doc_but };
		String[] types = { "audio/mpeg", "video/mp4", "application/vnd.android.package-archive",
				"text/plain" };
		// Each round opens a category, expects only its own file, and taps it. The tap should give
		// a chooser over ACTION_VIEW with the MIME type of the extension and the file's path. Back
		// then returns to the overview for the next button.
		for (int i = 0; i < 4; i++) {
			click(buttons[i]);
			assertEquals(Arrays.asList(names[i]), names(R.id.sorted_details_listView));
			tap(R.id.sorted_details_listView, 0);
			Intent open = chosen(Intent.ACTION_VIEW);
			assertEquals(types[i], open.getType());
			assertEquals(path("x/" + names[i]), open.getData().getPath());
			back();
		}
	}

	@Test
	public void downloadsButtonListsTheAppFolderAndATapOpens() throws Exception {
		// Files under filemaneger are listed, including the nested downDir/image, while
		// Music/z.mp3 is not. Sets are compared because the order is not asserted.
		file("filemaneger/x.txt", 10);
		file("filemaneger/downDir/image/y.png", 10);
		file("Music/z.mp3", 10);
		start();
		click(R.id.sorted_down_but);
		List<String> names = names(R.id.sorted_details_listView);
		assertEquals(new HashSet<String>(Arrays.asList("x.txt", "y.png")), new HashSet<String>(names));
		// The tap uses the index of x.txt because the list order is not fixed.
		tap(R.id.sorted_details_listView, names.indexOf("x.txt"));
		Intent open = chosen(Intent.ACTION_VIEW);
		assertEquals("text/plain", open.getType());
		assertEquals(path("filemaneger/x.txt"), open.getData().getPath());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void picturesListFoldersThenTheGridThenTheImage() throws Exception {
		// A 200 KB file, a real 10 x 10 PNG and a 10-byte file. With small images switched on,
		// DCIM's grid should hold both of its images.
		file("DCIM/big.png", 200 * 1024);
		png("DCIM/small.png", 10, 10);
		file("Pictures/tiny.jpg", 10);
		// the drawer's third switch, show small images, saved on by an earlier run
		RuntimeEnvironment.getApplication().getSharedPreferences("auto", Context.MODE_PRIVATE).edit()
				.putBoolean("showSmallImage", true).commit();
		start();
		click(R.id.sorted_picture_but);
		// The folder list names each folder with images, DCIM before Pictures.
		assertEquals(Arrays.asList("DCIM", "Pictures"), names(R.id.sorted_details_listView));
		tap(R.id.sorted_details_listView, 0);
		assertEquals(View.VISIBLE, view(R.id.sorted_linear_GridView).getVisibility());
		AdapterView<?> grid = (AdapterView<?>) view(R.id.GridView);
		assertEquals(2, grid.getCount());
		// Grid items are Cursor rows with the name in column 1. The position of small.png is
		// looked up because the grid order is not fixed.
		int small = ((Cursor) grid.getItemAtPosition(0)).getString(1).equals("small.png") ? 0 : 1;
		tap(R.id.GridView, small);
		// A grid tap starts SeeImageActivity directly, with no chooser, and passes the path as
		// absPath.
		Intent see = shadowOf(main).getNextStartedActivity();
		assertEquals(SeeImageActivity.class.getName(), see.getComponent().getClassName());
		assertEquals(path("DCIM/small.png"), see.getStringExtra("absPath"));
		SeeImageActivity image = Robolectric.buildActivity(SeeImageActivity.class, see).setup().get();
		assertEquals(Uri.parse("file://" + path("DCIM/small.png")), ReflectionHelpers.getField(
				image.findViewById(R.id.see_image_imageview), "mUri"));

		// a folder deleted since the scan still opens the list
		new File(path("Pictures/tiny.jpg")).delete();
		// Pictures is gone from disk after the list was filled. Back to the folder list must still
		// list it and not fail.
		new File(path("Pictures")).delete();
		back();
		assertEquals(Arrays.asList("DCIM", "Pictures"), names(R.id.sorted_details_listView));
	}

	@Test
	public void longPressChecksRowsToShareOrDeleteAndBackLeavesCheckMode() throws Exception {
		file("Music/a.mp3", 10);
		file("Music/b.mp3", 10);
		file("DCIM/c.png", 200 * 1024);
		file("DCIM/d.png", 200 * 1024);
		start();
		int list = R.id.sorted_details_listView;
		click(R.id.sorted_music_but);
		// A long press enters check mode: the menu shows 删除 and 分享 in items 3 and 4, and each row
		// shows its checkbox.
		longPress(list);
		assertEquals(View.VISIBLE, view(R.id.sorted_menu_layout).getVisibility());
		assertEquals("删除", text(R.id.menu_item_3_text));
		assertEquals("分享", text(R.id.menu_item_4_text));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.list_item_checkbox).getVisibility());
		tap(list, 0);
		tap(list, 1);
		// In check mode, menu_item_setting shares. With two rows checked it only shows the "请选择一个"
		// toast and starts nothing.
		click(R.id.menu_item_setting);
		assertEquals("请选择一个", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		// The first row's name is kept, and check mode is entered again before each action.
		String first = names(list).get(0);
		longPress(list);
		tap(list, 0);
		click(R.id.menu_item_setting);
		Intent send = chosen(Intent.ACTION_SEND);
		// Sharing one music file sends audio/mp3 with the file's URI as the stream.
		assertEquals("audio/mp3", send.getType());
		assertEquals(path("Music/" + first), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

		longPress(list);
		tap(list, 0);
		// In check mode, menu_item_refresh deletes the checked rows. The test expects a success
		// toast, the file gone from disk and one row left.
		click(R.id.menu_item_refresh);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(path("Music/" + first)).exists());
		assertEquals(1, names(list).size());
		assertFalse(names(list).contains(first));

		longPress(list);
		// Back in check mode hides the checkboxes but stays on the details list. The next back
		// returns to the overview.
		back();
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.list_item_checkbox).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.sorted_linear_details).getVisibility());

		back();
		click(R.id.sorted_picture_but);
		// Row 0 of the folder list is DCIM, whose grid holds the two 200 KB images.
		tap(list, 0);
		int grid = R.id.GridView;
		longPress(grid);
		assertEquals(View.VISIBLE, row(grid, 0).findViewById(R.id.grid_item_checkbox).getVisibility());
		// Column 2 of the grid's cursor holds the absolute path, which is used to check the
		// deletion.
		String image = ((Cursor) ((AdapterView<?>) view(grid)).getItemAtPosition(0)).getString(2);
		tap(grid, 0);
		click(R.id.menu_item_refresh);
		assertFalse(new File(image).exists());
		assertEquals(1, ((AdapterView<?>) view(grid)).getCount());
		longPress(grid);
		back();
		assertEquals(View.GONE, row(grid, 0).findViewById(R.id.grid_item_checkbox).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.sorted_linear_GridView).getVisibility());
	}

	@Test
	public void searchListsMatchesByNameWithTheirCountAndADeleteLeavesThem() throws Exception {
		file("Music/song1.mp3", 10);
		File song = file("Documents/song.txt", 10);
		// other.mp3 sits in a folder named songs. Leaving it out of the results shows that the
		// search matches file names, not folder names.
		file("songs/other.mp3", 10);
		start();
		click(R.id.sorted_music_but);
		back();
		click(R.id.menu_item_search);
		assertEquals(View.VISIBLE, view(R.id.sorted_linear_search).getVisibility());
		((EditText) view(R.id.search_editText)).setText("song");
		idle();
		int list = R.id.search_listView;
		assertEquals(new HashSet<String>(Arrays.asList("song1.mp3", "song.txt")),
				new HashSet<String>(names(list)));
		assertEquals("共找到 2 个文件", text(R.id.search_count_textView));

		longPress(list);
		tap(list, names(list).indexOf("song.txt"));
		click(R.id.menu_item_refresh);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(song.exists());
		// After the delete, both the list and the count label drop to one.
		assertEquals(Arrays.asList("song1.mp3"), names(list));
		assertEquals("共找到 1 个文件", text(R.id.search_count_textView));
		back();
		// Back from search hides the search panel and shows the overview.
		assertEquals(View.GONE, view(R.id.sorted_linear_search).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.sorted_linaer_all).getVisibility());
	}

	@Test
	public void refreshRescansFromZeroAndListsEachFileOnce() throws Exception {
		file("Music/a.mp3", 1 << 20);
		start();
		assertEquals("音乐: 1MB 数量: 1", text(R.id.music_count_textView));
		// A second file added after the first scan. Refresh must count 2 MB in 2 files, not 3, so
		// the rescan starts from zero.
		file("Music/b.mp3", 1 << 20);
		click(R.id.menu_item_refresh);
		// canStartScanTask turns true again once the scan is done, so the counts can be read.
		waitFor(() -> (Boolean) ReflectionHelpers.getField(sorted, "canStartScanTask"));
		assertEquals("音乐: 2MB 数量: 2", text(R.id.music_count_textView));
		click(R.id.sorted_music_but);
		assertEquals(new HashSet<String>(Arrays.asList("a.mp3", "b.mp3")),
				new HashSet<String>(names(R.id.sorted_details_listView)));
		// The size is checked apart from the set, because a duplicate row would hide in the set.
		assertEquals(2, names(R.id.sorted_details_listView).size());
	}

	@Test
	public void backStepsUpALevelAndFinishesAtTheTop() throws Exception {
		file("Music/a.mp3", 10);
		file("DCIM/c.png", 200 * 1024);
		start();
		click(R.id.sorted_music_but);
		back();
		// From a category list, back returns to the overview.
		assertEquals(View.VISIBLE, view(R.id.sorted_linaer_all).getVisibility());
		assertEquals(View.GONE, view(R.id.sorted_linear_details).getVisibility());
		click(R.id.sorted_picture_but);
		tap(R.id.sorted_details_listView, 0);
		back();
		assertEquals(View.GONE, view(R.id.sorted_linear_GridView).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.sorted_linear_details).getVisibility());
		// From the grid, back restores the folder list with its folder adapter.
		assertTrue(((AdapterView<?>) view(R.id.sorted_details_listView)).getAdapter() instanceof ImageDirAdapte);
		back();
		assertEquals(View.VISIBLE, view(R.id.sorted_linaer_all).getVisibility());
		assertFalse(main.isFinishing());
		back();
		// At the overview, back finishes the activity.
		assertTrue(main.isFinishing());
	}

	@Test
	public void sizeLabelsSwitchToGigabytesAt1024Megabytes() throws Exception {
		start();
		// 1610612736 is 1.5 x 2^30, shown as "1.50GB", and 2^30 shows "1.00GB". 2^30 - 1 shows
		// "1023MB", so the switch comes at exactly 1024 MB. 1572864 is 1.5 MB and shows "1MB". No
		// files were created, so the other counts are 0.
		MainActivity.imageCountLength = 1610612736L;
		MainActivity.imageCount = 3;
		MainActivity.movieCountLength = 1L << 30;
		MainActivity.musicCountLength = (1L << 30) - 1;
		MainActivity.apkCountLength = 1572864;
		// The labels are rebuilt from MainActivity's static totals when the fragment's handler
		// gets this message.
		sorted.getHanlder().sendEmptyMessage(MainActivity.MSG_MAIN_UPDATA_UI);
		idle();
		assertEquals("图片: 1.50GB 数量: 3", text(R.id.image_count_textView));
		assertEquals("视频: 1.00GB 数量: 0", text(R.id.movie_count_textView));
		assertEquals("音乐: 1023MB 数量: 0", text(R.id.music_count_textView));
		assertEquals("安装包: 1MB 数量: 0", text(R.id.apk_count_textView));
	}

	@Test
	public void scanFilesEachNameUnderItsCategory() throws Exception {
		// From the expected map, the scan gives a category row to these: rmvb, rm and mp4 as
		// movie; mp3 and ape as music; doc, docx, xls, txt and pdf as document; png and jpg as
		// image; apk as apk. g.MP3, o.jpeg, ".mp4" and r.zip get no row. q.mp4.txt counts as a
		// document by its last extension.
		String[] names = { "a.rmvb", "b.rm", "c.mp4", "d.mp3", "e.ape", "f.APE", "g.MP3", "h.doc",
				"i.docx", "j.xls", "k.txt", "l.pdf", "m.png", "n.jpg", "o.jpeg", "p.apk", ".mp4",
				"q.mp4.txt", "r.zip" };
		for (String name : names) {
			file("s/" + name, 10);
		}
		start();
		TreeMap<String, String> types = new TreeMap<String, String>();
		// The name and type columns are read straight from the files table, and the TreeMap gives
		// a sorted, comparable string.
		Cursor cursor = new FilesOpenHelper(main).getReadableDatabase().rawQuery(
				"select name, type from files", null);
		while (cursor.moveToNext()) {
			types.put(cursor.getString(0), cursor.getString(1));
		}
		assertEquals("{a.rmvb=movie, b.rm=movie, c.mp4=movie, d.mp3=music, e.ape=music, f.APE=music, "
				+ "h.doc=document, i.docx=document, j.xls=document, k.txt=document, l.pdf=document, "
				+ "m.png=image, n.jpg=image, p.apk=apk, q.mp4.txt=document}", types.toString());
	}

	/** A PNG of the given size, written by Robolectric's default (legacy) bitmaps. */
	private static String png(String name, int width, int height) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		// A real PNG is written over the path, and the parent folder must already exist for the
		// stream to open.
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG,
				100, out);
		out.close();
		return file.getAbsolutePath();
	}

	private static String size(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds, decodeFile returns no bitmap but fills outWidth and outHeight,
		// which is all the size check needs.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		return options.outWidth + "x" + options.outHeight;
	}

	/* Legacy bitmaps keep real pixel sizes (and read and write real PNGs), but not pixel colours. */
	@Test
	public void compressImgCropsSquaresAndScalesByTheLargerRatio() throws Exception {
		// A 400 x 300 source image for each case below.
		String big = png("big.png", 400, 300);
		CompressImg compress = new CompressImg();
		// a write that fails (the folder is a file) gives no path
		File folder = file("filemaneger", 0);
		assertEquals("", compress.pressBitmapForImg(big, 100, 150));
		folder.delete();
		// equal sides: sampled by 2 to 200 x 150, then the middle 100 x 100
		assertEquals("100x100", size(compress.pressBitmapForImg(big, 100, 100)));
		// unequal sides: sampled by the larger ratio, 4
		assertEquals("100x75", size(compress.pressBitmapForImg(big, 100, 150)));
		// smaller than the side: kept whole
		assertEquals("400x300", size(compress.pressBitmapForImg(big, 500, 500)));
	}

	/* Native bitmaps: scaling an immutable bitmap to its own size hands back the same one, and a
	 * file that is no image decodes to nothing. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void compressImgScaledToTheSameSizeStaysUsableAndAnUndecodableFileGivesNoPath() throws Exception {
		// decodeFile gives an immutable bitmap. Asking pressBitmap for the same 40 x 30 must not
		// leave the result recycled.
		Bitmap same = BitmapFactory.decodeFile(png("s.png", 40, 30));
		assertFalse(new CompressImg().pressBitmap(same, 40, 30).isRecycled());
		// Ten bytes that are no image decode to nothing, and the method returns an empty path.
		assertEquals("", new CompressImg().pressBitmapForImg(file("bad.png", 10).getPath(), 100, 150));
	}

	@Test
	public void thumbnailsSkipRowsReboundMeanwhileAndAreNotShownRecycledGridChecksStayFolderCoversAreBounded()
			throws Exception {
		// The zero-byte files come first so that the folders exist before png opens its stream.
		file("A/a.png", 0);
		file("B/b.png", 0);
		File[] images = { new File(png("A/a.png", 40, 20)), new File(png("B/b.png", 20, 40)) };
		start();
		// One cursor over the files table feeds each cursor adapter below.
		Cursor rows = new FilesOpenHelper(main).getReadableDatabase().rawQuery("select * from files", null);
		// late runs for each adapter with the name of its cache field and its image view id.
		late(new MyAdapte(main, images), "cache", R.id.list_item_icon);
		late(new ImageDirAdapte(main, new File[] { images[0].getParentFile(), images[1].getParentFile() }),
				"bitmapCaches", R.id.list_item_icon);
		late(new GridViewCursorAdapte(main, rows, true), "bitmapCache", R.id.grid_item_imageview);
		MyCursorAdapte list = new MyCursorAdapte(main, rows, true);
		GridViewAdapter grid = new GridViewAdapter(main, rows, true);
		late(list, "bitmapCache", R.id.list_item_icon);
		late(grid, "bitmapCaches", R.id.grid_item_imageview);
		// after recycleAll a rebind loads the thumbnail again instead of showing the recycled one
		list.recycleAll();
		grid.recycleAll();
		assertFalse(recycled(list.getView(0, null, null), R.id.list_item_icon));
		assertFalse(recycled(grid.getView(0, null, null), R.id.grid_item_imageview));

		// a grid cell's check survives a rebind, and checks need not start at the first cell
		GridViewCursorAdapte cells = new GridViewCursorAdapte(main, rows, true);
		View cell = cells.getView(1, null, null);
		((CheckBox) cell.findViewById(R.id.grid_item_checkbox)).setChecked(true);
		cells.getView(1, cell, null);
		rows.moveToPosition(1);
		// Cell 1 is checked, then rebound in place. Its row's id, from cursor column 0, is the
		// only checked id, so checks need not start at cell 0.
		assertEquals(Arrays.asList(rows.getInt(0)), cells.getHasCheckedID());

		// a folder counts all its files, and the covers of 32 folders keep 30 bitmaps
		file("C/1.txt", 1);
		// Folder C holds 1.txt and 2.txt, and its label counts both, though neither is an image.
		View folder = new ImageDirAdapte(main, new File[] { file("C/2.txt", 1).getParentFile() }).getView(0,
				null, null);
		assertEquals("filesNumBer : 2", ((TextView) folder.findViewById(R.id.list_item_lastTime)).getText()
				.toString());
		File[] dirs = new File[32];
		for (int i = 0; i < dirs.length; i++) {
			dirs[i] = file("d" + i + "/a.png", 0).getParentFile();
			png("d" + i + "/a.png", 8, 8);
		}
		ImageDirAdapte covers = new ImageDirAdapte(main, dirs);
		for (int i = 0; i < dirs.length; i++) {
			final ImageView cover = (ImageView) covers.getView(i, null, null).findViewById(R.id.list_item_icon);
			// Each cover is waited for in turn, so all 32 loads finish before the cache is
			// measured.
			waitFor(() -> cover.getDrawable() != null);
		}
		// 32 covers were loaded, yet the cache holds 30 entries.
		assertEquals(30, ((Map<?, ?>) ReflectionHelpers.getField(covers, "bitmapCaches")).size());
	}

	/** Row 0 into one view, then row 1 into another that is at once rebound to row 0. */
	private static void late(Adapter adapter, String cache, int icon) throws Exception {
		// The cache map, read by reflection. Its size counts the thumbnails loaded so far.
		final Map<?, ?> bitmaps = ReflectionHelpers.getField(adapter, cache);
		View first = adapter.getView(0, null, null);
		waitFor(() -> bitmaps.size() == 1);
		View reused = adapter.getView(1, null, null);
		// The second view, just given row 1, is rebound at once to row 0 before row 1's thumbnail
		// arrives.
		adapter.getView(0, reused, null);
		// Row 1's thumbnail still reaches the cache. idle then runs any posted image updates
		// before the check.
		waitFor(() -> bitmaps.size() == 2);
		idle();
		// The rebound view shows row 0's bitmap, the same as the first view, so row 1's late
		// thumbnail was not put into it.
		assertSame(bitmap(first, icon), bitmap(reused, icon));
	}

	private static Bitmap bitmap(View row, int icon) {
		Drawable drawable = ((ImageView) row.findViewById(icon)).getDrawable();
		// Null when the view has no drawable or the drawable is not a bitmap.
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	private static boolean recycled(View row, int icon) {
		// A view without a bitmap counts as not recycled.
		return bitmap(row, icon) != null && bitmap(row, icon).isRecycled();
	}
}
