/*
 * Browses external storage folder by folder, starting at its root, and lists each folder filtered
 * and sorted in a MyAdapte. Navigation, refresh, re-sorting and deletion all end in
 * inflateListView, which is the one place that sets currentFile, builds a new adapter, shows the
 * path and leaves multi-select mode. A long press enters multi-select, and reSetMenu then gives
 * the three bottom buttons their second meaning (delete, select all, cancel instead of sort,
 * refresh, settings). Back presses and setting changes arrive as messages on mHandler. At the
 * root, a back press is passed on as FINISH to the activity's handler.
 */
package com.example.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.aaafilebroswer.R;
import com.example.adapter.MyAdapte;
import com.example.database.DBUtils;
import com.example.database.FilesOpenHelper;
import com.example.tool.FileTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 存储界面：从外部存储根目录开始逐层浏览文件夹
 */
public class StorageFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	// 侧滑栏的开关直接修改这两个值
	public static boolean showInvisibleFile = false;
	public static boolean showSysFile = false;
	private TextView pathTextView;
	private ListView listView;
	private LinearLayout firstMenuBtn, secondMenuBtn, thirdMenuBtn;
	private ImageView firstMenu_imageView, secondMenu_imageView,
			thirdMenu_imageView;
	private TextView firstMenu_text, secondMenu_text, thirdMenu_text;
	private MyAdapte adapter;
	private FileTools fileTools;
	private File rootFile;// 外部存储根目录
	private File currentFile;// 当前显示的目录
	private boolean isDoingCheck = false;// 是否在进行长按''多选''操作
	/**
	 * Starts as name order. showSortDialog swaps it, and every later listing keeps that order
	 * until the fragment is created again.
	 */
	private Comparator<File> comparator = new FileNameComparetor();
	/**
	 * The hosting MainActivity's handler, fetched in onCreateView. onBackClick sends it FINISH
	 * when a back press reaches the root.
	 */
	private Handler mainHandler;

	/**
	 * BACK_FROM_UESR acts as a back press and MSG_SETTING_CHANGGE reloads the folder after a
	 * setting changed.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MainActivity.BACK_FROM_UESR:
				onBackClick();
				break;
			case MainActivity.MSG_SETTING_CHANGGE:
				// Relists the same folder, so the hidden and system flags take effect without
				// moving away from it.
				inflateListView(currentFile);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * position is not used: every call returns a new fragment with no arguments.
	 */
	public static Fragment newInstance(int position) {
		Fragment fragment = new StorageFragment();
		return fragment;
	}

	/**
	 * Exposes mHandler, so BACK_FROM_UESR and MSG_SETTING_CHANGGE messages can be posted to this
	 * fragment.
	 */
	public Handler getHanlder() {
		return mHandler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.storage_fragment, null);
		// The order matters. initData sets rootFile and the flags that the first listing reads,
		// and initEvents attaches listeners to the views that initViews looked up.
		initData();
		initViews(view);
		initEvents();
		// The cast requires the host to be a MainActivity. Any other activity throws
		// ClassCastException here.
		mainHandler = ((MainActivity) getActivity()).getHandler();
		inflateListView(rootFile);
		return view;
	}

	private void initData() {
		fileTools = new FileTools(getActivity());
		SharedPreferences preferences = getActivity().getSharedPreferences(
				"auto", Context.MODE_PRIVATE);
		// Read again on every view creation, overwriting whatever the static flags held before.
		showInvisibleFile = preferences.getBoolean("showInvisibleFile", false);
		showSysFile = preferences.getBoolean("showSysFile", false);
		rootFile = Environment.getExternalStorageDirectory();
	}

	private void initViews(View view) {
		pathTextView = (TextView) view.findViewById(R.id.path_1_text);
		listView = (ListView) view.findViewById(R.id.list);
		firstMenuBtn = (LinearLayout) view.findViewById(R.id.menu_item_1);
		secondMenuBtn = (LinearLayout) view.findViewById(R.id.menu_item_2);
		thirdMenuBtn = (LinearLayout) view.findViewById(R.id.menu_item_3);
		firstMenu_imageView = (ImageView) view
				.findViewById(R.id.menu_item_1_image);
		secondMenu_imageView = (ImageView) view
				.findViewById(R.id.menu_item_2_image);
		thirdMenu_imageView = (ImageView) view
				.findViewById(R.id.menu_item_3_image);
		firstMenu_text = (TextView) view.findViewById(R.id.menu_item_1_text);
		secondMenu_text = (TextView) view.findViewById(R.id.menu_item_2_text);
		thirdMenu_text = (TextView) view.findViewById(R.id.menu_item_3_text);
	}

	private void initEvents() {
		firstMenuBtn.setOnClickListener(this);
		secondMenuBtn.setOnClickListener(this);
		thirdMenuBtn.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	/**
	 * Lists the folder in the chosen order. Names starting with "." are left out unless
	 * showInvisibleFile is on, and the root's Android and LOST.DIR unless showSysFile is on.
	 */
	private void inflateListView(File file) {
		currentFile = file;
		ArrayList<File> fileList = new ArrayList<File>();
		File[] subFiles = file.listFiles();
		// 目录不可读时 listFiles 返回 null
		if (subFiles != null) {
			for (File subFile : subFiles) {
				String name = subFile.getName();
				// For example, ".nomedia" or ".thumbnails" is skipped while showInvisibleFile is
				// off.
				if (!showInvisibleFile && name.startsWith(".")) {
					continue;
				}
				// Applies only while listing the root itself, so an "Android" folder deeper down
				// is still shown. File.equals compares path names, and both this check and
				// onBackClick rely on that.
				if (!showSysFile && file.equals(rootFile)
						&& (name.equals("Android") || name.equals("LOST.DIR"))) {
					continue;
				}
				fileList.add(subFile);
			}
		}
		// Sorting runs after filtering, so the comparator only sees the entries that will be
		// shown.
		Collections.sort(fileList, comparator);
		// A new adapter per listing, so no check marks carry over from the previous listing.
		adapter = new MyAdapte(getActivity(),
				fileList.toArray(new File[fileList.size()]));
		listView.setAdapter(adapter);
		pathTextView.setText(file.getAbsolutePath());
		// Every listing ends multi-select, so a refresh, a new sort or a delete always returns to
		// the normal menu.
		isDoingCheck = false;
		reSetMenu();
	}

	/**
	 * A back press first leaves multi-select mode, then goes up one folder; at the root it is
	 * handed to the activity's handler.
	 */
	private void onBackClick() {
		if (isDoingCheck) {
			isDoingCheck = false;
			adapter.notifyDataChange(false);
			reSetMenu();
		} else if (currentFile.equals(rootFile)) {
			mainHandler.sendEmptyMessage(MainActivity.FINISH);
		} else {
			// Each child path is built as root plus names, so going up by parents reaches a path
			// equal to rootFile, and repeated back presses stop there.
			inflateListView(currentFile.getParentFile());
		}
	}

	@Override
	public void onClick(View v) {
		// Each button has two meanings chosen by isDoingCheck, matching the icons and labels that
		// reSetMenu shows.
		switch (v.getId()) {
		case R.id.menu_item_1:
			if (isDoingCheck) {
				deleteCheckedFiles();
			} else {
				showSortDialog();
			}
			break;
		case R.id.menu_item_2:
			if (isDoingCheck) {
				adapter.notifyAllChecked();
			} else {
				inflateListView(currentFile);
			}
			break;
		case R.id.menu_item_3:
			if (isDoingCheck) {
				onBackClick();
			} else {
				DrawerLayout drawerLayout = (DrawerLayout) getActivity()
						.findViewById(R.id.drawer_layout);
				drawerLayout.openDrawer(getActivity().findViewById(
						R.id.side_fragment));
			}
			break;
		default:
			break;
		}
	}

	private void deleteCheckedFiles() {
		File[] checkedFiles = adapter.getHasCheckedFiles();
		if (checkedFiles.length == 0) {
			Toast.makeText(getActivity(), "请选择一个文件", Toast.LENGTH_SHORT).show();
		} else {
			// One writable connection serves the whole batch and is closed after the loop.
			SQLiteDatabase database = new FilesOpenHelper(getActivity()).getWritableDatabase();
			for (File file : checkedFiles) {
				fileTools.deleteFile(file);
				// The category lists read the files table, so the rows of the file and of
				// everything under a folder go with it.
				String path = file.getAbsolutePath();
				// Example: for /sdcard/Music the arguments are "/sdcard/Music" and twice
				// "/sdcard/Music/" (14 characters). This removes the exact row and every path
				// whose first 14 characters are "/sdcard/Music/", such as /sdcard/Music/a.mp3, but
				// not /sdcard/Music2/x, whose 14th character is '2'.
				database.delete(DBUtils.TABLE_NAME_FILES, DBUtils.COLUMN_PATH + "=? or substr("
						+ DBUtils.COLUMN_PATH + ", 1, length(?))=?", new String[] { path,
						path + "/", path + "/" });
			}
			database.close();
			Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
			// Relisting also ends multi-select and restores the normal menu.
			inflateListView(currentFile);
		}
	}

	private void showSortDialog() {
		String[] sortTypes = { getString(R.string.sort_type_by_name),
				getString(R.string.sort_type_by_lenght) };
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.choose_aorttypr_daolog_text)
				.setItems(sortTypes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index into sortTypes: 0 for name, anything else for size.
						if (which == 0) {
							comparator = new FileNameComparetor();
						} else {
							comparator = new FileSizeComaretor();
						}
						inflateListView(currentFile);
					}
				}).show();
	}

	// 按是否在多选重置Menu
	private void reSetMenu() {
		if (isDoingCheck) {
			firstMenu_imageView.setImageResource(R.drawable.menu_trash);
			firstMenu_text.setText(R.string.menu_item_delete);
			secondMenu_imageView.setImageResource(R.drawable.menu_3_ok);
			secondMenu_text.setText(R.string.menu_item_allSelected);
			thirdMenu_imageView.setImageResource(R.drawable.menu_3_cancel);
			thirdMenu_text.setText(R.string.menu_item_cancle);
		} else {
			firstMenu_imageView.setImageResource(R.drawable.menu_sort);
			firstMenu_text.setText(R.string.menu_item_sort);
			secondMenu_imageView.setImageResource(R.drawable.menu_refresh);
			secondMenu_text.setText(R.string.menu_item_refresh);
			thirdMenu_imageView.setImageResource(R.drawable.menu_setting);
			thirdMenu_text.setText(R.string.menu_item_setting);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In multi-select a tap flips the row's check box instead of opening the entry.
		if (isDoingCheck) {
			CheckBox checkBox = (CheckBox) view
					.findViewById(R.id.list_item_checkbox);
			checkBox.setChecked(!checkBox.isChecked());
		} else {
			File file = (File) adapter.getItem(position);
			if (file.isDirectory()) {
				inflateListView(file);
			} else {
				fileTools.openFile(file);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// A long press on any row only enters multi-select and checks nothing. Returning true
		// consumes the press, so no item click follows it.
		isDoingCheck = true;
		adapter.notifyDataChange(true);
		reSetMenu();
		return true;
	}
}
