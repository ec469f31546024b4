/*
 * Shows the device's files sorted into categories, read from a SQLite "files" table that a
 * background scan of external storage fills, plus a download folder that is listed straight from
 * disk. A floor value drives navigation: the first floor shows the category buttons, the second a
 * category list or the image folder list, the third an image grid, and another floor the name
 * search. The three-button bottom menu changes meaning with the floor, and a long press on a list
 * enables multi-select so those buttons can upload, delete or share the checked rows. The scan
 * updates shared counters in MainActivity and posts to mHandler, which redraws the count labels on
 * the fragment's thread.
 */
package com.example.main;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;

import com.example.aaafilebroswer.R;
import com.example.adapter.GridViewAdapter;
import com.example.adapter.ImageDirAdapte;
import com.example.adapter.MyAdapte;
import com.example.adapter.MyCursorAdapte;
import com.example.cloud.UpLoadFilesHelper;
import com.example.database.FilesOpenHelper;
import com.example.tool.FileTools;
import com.example.widget.CircelProgress;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Pattern;

/**
 * Serves as the single click, item-click and long-click listener for all of its views, and
 * dispatches on the view id.
 */
public class SortedFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	LinearLayout searchLayoutBtn, refreshLayoutBtn, settingLayoutBtn;
	MainActivity activityFromMain;
	/**
	 * The three bottom menu buttons; reSetMenu swaps their icons and labels to suit the current
	 * floor.
	 */
	ImageView leftMenu_imageView, centerMenu_imageView, rightMenu_imageView;
	TextView leftMenu_text, centerMenu_text, rightMenu_text;
	LinearLayout menuLauout;
	/**
	 * True when the details list holds a cursor list or the download list. False when it holds the
	 * image folder list, in which case the menu is hidden and all three menu handlers do nothing.
	 */
	private boolean isNomalAdapte = false;// 刷选不同的Adapte
	/**
	 * Set by a long press and cleared by back or after a menu action. While it is true, back
	 * leaves select mode instead of changing floor.
	 */
	private boolean isDoingCheck = false;// 是否在进行长按''多选''操作
	private CircelProgress process;
	private RelativeLayout downButton, pictureButton, musicButton,
			movieButton, // 7个大按钮
			apkButton, cloudButton, docButton;
	// 多了两个显示内容的LinearLayout,显示色一个，隐藏另一个
	private LinearLayout allLayout, detailsLayout;
	private LinearLayout gridLayout, searchLayout;
	private ListView detailsListView, searchListView;
	// GridView是排列图片的listView
	private GridView imageGridView;
	private EditText searchEditText;
	private TextView searchCountTextView, musicCountTextView, apkCountTextView,
			movieCountTextView, imageCountTextView;
	// gridView按钮依次返回之前记录的绝对路径
	String gridViewRecordParentAbsPath;
	/**
	 * Read by reSetMenu, the three menu handlers and onBackClick. It is set by showListView,
	 * showListViewAtDown, showGridView, searchMediaFile and the search text watcher.
	 */
	private int currentNowComeFloor = 0; // 记录当前界面在大的层次结构
	private final int FLOOR_FIRST = 0;// 第一层，6个大按钮显示
	private final int FLOOR_SECODE = 1;// 第二层，大按钮收起，进入不同的按钮界面
	private final int FLOOR_THRID = 2;// 第三层，按钮重点gridView,照片浏览
	private final int FLOOR_SEARCH = 3;// 第四成，搜索界面
	/**
	 * What-code that scanFile and the scan task post so that updataUIAtSmall runs on mHandler's
	 * thread rather than the scan's thread.
	 */
	private final int COMEND_UPDATA_UI = 4512;
	/**
	 * Blocks a second scan while one is running; onPostExecute sets it back to true.
	 */
	private boolean canStartScanTask = true;
	private FilesOpenHelper openHelper;
	/**
	 * Reassigned by every insert, delete and query helper to the helper's readable or writable
	 * database.
	 */
	private SQLiteDatabase database;
	private MyCursorAdapte myAdapter;
	private ImageDirAdapte imagedirAdapte; // 图片目录列表
	private MyAdapte downBtnAdapte;
	private GridViewAdapter gridAdapter;
	private FileTools fileTools;
	/**
	 * Static, so it is shared by every instance. When it is false, image queries return only rows
	 * whose stored length is over 102400 bytes. onActivityResult sets it.
	 */
	public static boolean showSmallImage = false;
	/**
	 * Backs the image folder list. onItemClick indexes this array by row position, so it must be
	 * the same array the ImageDirAdapte was built from.
	 */
	private File[] imageDirCache;
	/**
	 * Runs on the thread that created the fragment. scanFile posts COMEND_UPDATA_UI from the
	 * scan's background thread, so the count labels are only redrawn here. MSG_MAIN_UPDATA_UI does
	 * the same refresh, BACK_FROM_UESR acts as a back press, and MSG_SETTING_CHANGGE rebuilds the
	 * image folder list only when one has already been shown.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MainActivity.BACK_FROM_UESR:
				onBackClick();
				break;
			case COMEND_UPDATA_UI:
				updataUIAtSmall();
				break;
			case MainActivity.MSG_MAIN_UPDATA_UI:
				updataUIAtSmall();
				break;
			case MainActivity.MSG_SETTING_CHANGGE:
				Log.d("yawei", "sorted  get MSG_SETTING_CHANGGE ......");
				if (imagedirAdapte != null) {
					inflateImageDir();
					Log.d("yawei", "inflateImageDir ......");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The position argument is ignored; every call returns a new, argument-free fragment.
	 */
	public static Fragment newInstance(int position) {
		Fragment fragment = new SortedFragment();
		return fragment;
	}

	/**
	 * Fetched from MainActivity in onCreateView. It receives FINISH, SHOWTILE and NOTILE from this
	 * fragment.
	 */
	private Handler mainHandler;

	/**
	 * Select mode is checked first: back only clears the checkboxes of whichever adapters exist
	 * and stays on the same floor. Otherwise it steps out one level by floor. For example, on the
	 * grid floor it recycles the grid adapter and calls onImageBtnPress, which rebuilds the folder
	 * list and returns to the second floor.
	 */
	private void onBackClick() {
		if (isDoingCheck) {
			isDoingCheck = false;
			if (myAdapter != null) {
				myAdapter.notifyDataChange(false);
			}
			if (gridAdapter != null) {
				gridAdapter.notifyDataChange(false);
			}
			if (downBtnAdapte != null) {
				downBtnAdapte.notifyDataChange(false);
			}
		} else {
			if (currentNowComeFloor == FLOOR_FIRST) {
				// On the button floor there is nothing to go back to, so the activity is asked to
				// finish.
				mainHandler.sendEmptyMessage(MainActivity.FINISH);
			} else if (currentNowComeFloor == FLOOR_SECODE) {
				// The list adapters are recycled before the buttons are shown again, because their
				// lists are no longer visible.
				currentNowComeFloor = FLOOR_FIRST;
				if (myAdapter != null) {
					myAdapter.recycleAll();
				}
				if (imagedirAdapte != null) {
					imagedirAdapte.recycleAll();
				}
				reSetMenu();
				allLayout.setVisibility(View.VISIBLE);
				detailsLayout.setVisibility(View.GONE);
				gridLayout.setVisibility(View.GONE);
			} else if (currentNowComeFloor == FLOOR_THRID) {
				if (gridAdapter != null) {
					Log.d("yawei", "onBackClick  ..recycleAll..... ");
					gridAdapter.recycleAll();
				}
				onImageBtnPress();
			} else if (currentNowComeFloor == FLOOR_SEARCH) {
				// Sends SHOWTILE to undo the NOTILE that searchMediaFile sent when the search
				// opened.
				currentNowComeFloor = FLOOR_FIRST;
				reSetMenu();
				searchLayout.setVisibility(View.GONE);
				mainHandler.sendEmptyMessage(MainActivity.SHOWTILE);
			}
		}
	}

	/**
	 * Gives out mHandler, whose switch handles MainActivity's back, refresh and setting-change
	 * codes.
	 */
	public Handler getHanlder() {
		return mHandler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sorted_fragment, null);
		// initData creates openHelper, which every query helper needs before any button can be
		// pressed.
		initData();
		initViews(view);
		initEvents();
		// The cast requires the host to be MainActivity. The handler is fetched after initViews,
		// and that works only because initProgress and updataUIAtSmall never touch mainHandler.
		mainHandler = ((MainActivity) getActivity()).getHandler();
		return view;
	}

	// 必须的初始化操作
	private void initData() {
		// fileTools opens and deletes files on disk, and openHelper backs every table query.
		fileTools = new FileTools(getActivity());
		openHelper = new FilesOpenHelper(getActivity());
	}

	private void initViews(View view) {
		process = (CircelProgress) view
				.findViewById(R.id.sorted_circelProgress);
		downButton = (RelativeLayout) view.findViewById(R.id.sorted_down_but);
		pictureButton = (RelativeLayout) view
				.findViewById(R.id.sorted_picture_but);
		musicButton = (RelativeLayout) view.findViewById(R.id.sorted_music_but);
		movieButton = (RelativeLayout) view.findViewById(R.id.sorted_movie_but);
		apkButton = (RelativeLayout) view.findViewById(R.id.sorted_apk_but);
		docButton = (RelativeLayout) view.findViewById(R.id.sorted_doc_but);
		cloudButton = (RelativeLayout) view.findViewById(R.id.sorted_cloud_but);
		allLayout = (LinearLayout) view.findViewById(R.id.sorted_linaer_all);
		detailsLayout = (LinearLayout) view
				.findViewById(R.id.sorted_linear_details);
		gridLayout = (LinearLayout) view
				.findViewById(R.id.sorted_linear_GridView);
		searchLayout = (LinearLayout) view
				.findViewById(R.id.sorted_linear_search);
		detailsListView = (ListView) view
				.findViewById(R.id.sorted_details_listView);
		imageGridView = (GridView) view.findViewById(R.id.GridView);
		searchListView = (ListView) view.findViewById(R.id.search_listView);
		menuLauout = (LinearLayout) view.findViewById(R.id.sorted_menu_layout);
		searchLayoutBtn = (LinearLayout) view
				.findViewById(R.id.menu_item_search);
		refreshLayoutBtn = (LinearLayout) view
				.findViewById(R.id.menu_item_refresh);
		settingLayoutBtn = (LinearLayout) view
				.findViewById(R.id.menu_item_setting);
		leftMenu_imageView = (ImageView) view
				.findViewById(R.id.menu_item_2_image);
		centerMenu_imageView = (ImageView) view
				.findViewById(R.id.menu_item_3_image);
		rightMenu_imageView = (ImageView) view
				.findViewById(R.id.menu_item_4_image);
		leftMenu_text = (TextView) view.findViewById(R.id.menu_item_2_text);
		centerMenu_text = (TextView) view.findViewById(R.id.menu_item_3_text);
		rightMenu_text = (TextView) view.findViewById(R.id.menu_item_4_text);
		searchEditText = (EditText) view.findViewById(R.id.search_editText);
		searchCountTextView = (TextView) view
				.findViewById(R.id.search_count_textView);
		musicCountTextView = (TextView) view
				.findViewById(R.id.music_count_textView);
		apkCountTextView = (TextView) view.findViewById(R.id.apk_count_textView);
		movieCountTextView = (TextView) view
				.findViewById(R.id.movie_count_textView);
		imageCountTextView = (TextView) view
				.findViewById(R.id.image_count_textView);
		initProgress();
		// Draws the labels from the static MainActivity counters, which may still hold totals from
		// an earlier scan.
		updataUIAtSmall();

	}

	private void initEvents() {
		downButton.setOnClickListener(this);
		pictureButton.setOnClickListener(this);
		musicButton.setOnClickListener(this);
		movieButton.setOnClickListener(this);
		apkButton.setOnClickListener(this);
		docButton.setOnClickListener(this);
		cloudButton.setOnClickListener(this);
		searchLayoutBtn.setOnClickListener(this);
		refreshLayoutBtn.setOnClickListener(this);
		settingLayoutBtn.setOnClickListener(this);
		detailsListView.setOnItemClickListener(this);
		imageGridView.setOnItemClickListener(this);
		searchListView.setOnItemClickListener(this);
		detailsListView.setOnItemLongClickListener(this);
		imageGridView.setOnItemLongClickListener(this);
		searchListView.setOnItemLongClickListener(this);
		searchEditText.addTextChangedListener(watcher);
	}

	/**
	 * Shows storage on the data partition in MB: the maximum is the total and the secondary
	 * progress is the used space. The int getters are the fallback if the long ones throw or, on
	 * older platforms, are missing.
	 */
	private void initProgress() {
		long totalSize = 0;
		long unUsedSize = 0;
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize, totalBlocks, availableBlocks;
		try {
			blockSize = stat.getBlockSizeLong();
			availableBlocks = stat.getAvailableBlocksLong();
			totalBlocks = stat.getBlockCountLong();
		} catch (Exception | NoSuchMethodError e) {
			blockSize = stat.getBlockSize();
			availableBlocks = stat.getAvailableBlocks();
			totalBlocks = stat.getBlockCount();
		}
		// Integer division truncates to whole MB. For example, 1,000,000 blocks of 4096 bytes give
		// 3906 MB; with 250,000 available, the used size is 750,000 × 4096 / 1048576 = 2929 MB.
		totalSize = totalBlocks * blockSize / 1024 / 1024;
		unUsedSize = (totalBlocks - availableBlocks) * blockSize / 1024 / 1024;
		Log.d("yawei", "totalSize" + totalSize);
		Log.d("yawei", "unUsedSize" + unUsedSize);
		process.setMax(totalSize);
		process.setSecondaryProgress(unUsedSize);

	}

	@Override
	public void onClick(View v) {
		// The seven category buttons and the three menu items share this switch. The cloud button
		// opens another activity and leaves the floor unchanged.
		switch (v.getId()) {
		case R.id.sorted_down_but:
			onDownBtnPress();
			break;
		case R.id.sorted_picture_but:
			onImageBtnPress();
			break;
		case R.id.sorted_music_but:
			onMusicBtnPress();
			break;
		case R.id.sorted_movie_but:
			onMovieBtnPress();
			break;
		case R.id.sorted_apk_but:
			onApkBtnPress();
			break;
		case R.id.sorted_doc_but:
			onDocumentBtnPress();
			break;
		case R.id.sorted_cloud_but:
			onCloudBtnPress();
			break;
		case R.id.menu_item_search:
			onMenuFirstPress();
			break;
		case R.id.menu_item_refresh:
			onMenuSecondPress();
			break;
		case R.id.menu_item_setting:
			onMenuThirdPress();
			break;
		default:
			break;
		}
	}

	/**
	 * Re-runs the last category so its list reflects a delete; a delete on the search floor re-runs
	 * the search instead. FLAG_IMAGE is absent because the grid refreshes itself after a
	 * delete.
	 */
	private void chooseBtn() {
		switch (currentBtnPressedFlag) {
		case FLAG_DOWM:
			onDownBtnPress();
			break;
		case FLAG_MUSIC:
			onMusicBtnPress();
			break;
		case FLAG_MOVIE:
			onMovieBtnPress();
			break;
		case FLAG_APK:
			onApkBtnPress();
			break;
		case FLAG_DOC:
			onDocumentBtnPress();
			break;
		default:
			break;
		}
	}

	/**
	 * The left menu item. On the button floor it opens the search. On the image folder list it
	 * does nothing. On the grid it uploads the checked images. On the other floors it uploads the
	 * checked documents. An upload runs only when initUploadHelper reports a logged-in user.
	 */
	private void onMenuFirstPress() {
		if (currentNowComeFloor == FLOOR_FIRST) {
			searchMediaFile();
			// searchMediaFile has just set the floor to search, so reSetMenu switches to the
			// upload, delete and share icons, and the menu is then hidden until a long press.
			reSetMenu();
			isDoingCheck = false;
			menuLauout.setVisibility(View.GONE);
		} else if (currentNowComeFloor == FLOOR_SECODE && !isNomalAdapte) {
		} else {
			if (currentNowComeFloor == FLOOR_THRID) {
				if (initUploadHelper()) {
					upLoadFileGrid();
				}
				isDoingCheck = false;
				menuLauout.setVisibility(View.GONE);
			} else {
				if (initUploadHelper()) {
					upLoadFile();
				}
				isDoingCheck = false;
				menuLauout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The centre menu item. On the button floor it starts a rescan. On the other floors (except
	 * the image folder list) it deletes the checked files from disk and from the table, then
	 * rebuilds the view that was showing.
	 */
	private void onMenuSecondPress() {
		if (currentNowComeFloor == FLOOR_FIRST) {
			startAsyncTask();
		} else if (currentNowComeFloor == FLOOR_SECODE && !isNomalAdapte) {
		} else {
			if (currentNowComeFloor == FLOOR_THRID) {
				ArrayList<Integer> idList = gridAdapter.getHasCheckedID();
				if (idList.size() == 0) {
					Toast.makeText(getActivity(), "请选择一个文件", Toast.LENGTH_SHORT)
							.show();
				} else {
					// deleteFiles looks up each path by id in the table, so it must run before
					// deleteByID removes those rows; otherwise no path is found and the files stay
					// on disk.
					deleteFiles(idList);
					deleteByID(idList);
					Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT)
							.show();
					isDoingCheck = false;
					// The same folder is queried again, so the grid redraws without the deleted
					// rows while staying on the grid floor.
					Cursor cursor = queryByFielPath(gridViewRecordParentAbsPath);
					showGridView(cursor);
				}
			} else {
				ArrayList<Integer> idList = myAdapter.getHasCheckedID();
				deleteFiles(idList);
				deleteByID(idList);
				// 删除后需要更新Ui
				Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
				isDoingCheck = false;
				if (currentNowComeFloor == FLOOR_SEARCH) {
					// The watcher is called directly with the current text to re-run the search.
					// onTextChanged ignores start, before and count, so zeros are passed.
					watcher.onTextChanged(searchEditText.getText(), 0, 0, 0);
				} else {
					chooseBtn();
				}
			}
		}
	}

	/**
	 * The right menu item. On the button floor it toggles the side drawer; elsewhere it shares one
	 * checked file. With 0 or more than 1 checked it only shows a prompt; with exactly 1 it looks
	 * up the path and shares the file if it still exists. In all three cases the checkboxes are
	 * cleared and select mode ends.
	 */
	private void onMenuThirdPress() {
		if (currentNowComeFloor == FLOOR_FIRST) {
			startSideFragment();
		} else if (currentNowComeFloor == FLOOR_SECODE && !isNomalAdapte) {
		} else {
			if (currentNowComeFloor == FLOOR_THRID) {
				ArrayList<Integer> idList = gridAdapter.getHasCheckedID();
				if (idList.size() == 0) {
					Toast.makeText(getActivity(), "请选择", Toast.LENGTH_SHORT)
							.show();
				} else if (idList.size() > 1) {
					Toast.makeText(getActivity(), "请选择一个", Toast.LENGTH_SHORT)
							.show();
				} else {
					// The checked id is passed as the single argument of the "_id=?" selection.
					String[] whereArgs = { String.valueOf(idList.get(0)) };
					Cursor cursor = queryByID(whereArgs);
					if (cursor.moveToFirst()) {
						String fileAbsPath = cursor.getString(cursor
								.getColumnIndex("path"));
						File file = new File(fileAbsPath);
						if (file.exists()) {
							share(file);
						}
					}
					cursor.close();
				}
				// 更改UI
				gridAdapter.notifyDataChange(false);
				isDoingCheck = false;
				menuLauout.setVisibility(View.GONE);
			} else {
				ArrayList<Integer> idList = myAdapter.getHasCheckedID();
				if (idList.size() == 0) {
					Toast.makeText(getActivity(), "请选择", Toast.LENGTH_SHORT)
							.show();
				} else if (idList.size() > 1) {
					Toast.makeText(getActivity(), "请选择一个", Toast.LENGTH_SHORT)
							.show();
				} else {
					String[] whereArgs = { String.valueOf(idList.get(0)) };
					Cursor cursor = queryByID(whereArgs);
					if (cursor.moveToFirst()) {
						String fileAbsPath = cursor.getString(cursor
								.getColumnIndex("path"));
						File file = new File(fileAbsPath);
						if (file.exists()) {
							share(file);
						}
					}
					cursor.close();
				}
				// 更改UI
				myAdapter.notifyDataChange(false);
				isDoingCheck = false;
				menuLauout.setVisibility(View.GONE);
			}

		}
	}

	private void startSideFragment() {
		// Both views are looked up in the activity's layout, so this works only inside a host that
		// has the drawer_layout and side_fragment ids.
		View view = getActivity().findViewById(R.id.side_fragment);
		DrawerLayout drawerLayout = (DrawerLayout) getActivity().findViewById(
				R.id.drawer_layout);
		if (drawerLayout.isDrawerOpen(view)) {
			drawerLayout.closeDrawer(view);
		} else {
			drawerLayout.openDrawer(view);
		}
	}

	/**
	 * Each cursor category follows the same steps: remember the button for chooseBtn, query the
	 * table by type with no size filter, mark the list as a normal non-download list, hide the
	 * menu and show the list.
	 */
	private void onDocumentBtnPress() {
		currentBtnPressedFlag = FLAG_DOC;// 文档
		Cursor cursor = queryByType("document");
		isNomalAdapte = true;
		isFromDownBtn = false;
		menuLauout.setVisibility(View.GONE);
		showListView(cursor);
	}

	private void onImageBtnPress() {
		currentBtnPressedFlag = FLAG_IMAGE;
		// Unlike the other categories, this query honours showSmallImage, and the rows are reduced
		// to their parent folders.
		Cursor cursor = queryByType("image", showSmallImage);
		imageDirCache = getPictrueDir(cursor);
		// False makes reSetMenu hide the menu and makes onItemClick open a folder instead of a
		// file.
		isNomalAdapte = false;
		isFromDownBtn = false;
		menuLauout.setVisibility(View.GONE);
		showListView(imageDirCache);
	}

	/**
	 * Rebuilds the folder list after the small-image setting changes, and recycles the old adapter
	 * first. It leaves the floor and the visible layouts unchanged.
	 */
	private void inflateImageDir() {
		Cursor cursor = queryByType("image", showSmallImage);
		imageDirCache = getPictrueDir(cursor);
		if (imagedirAdapte != null) {
			imagedirAdapte.recycleAll();
		}
		imagedirAdapte = new ImageDirAdapte(getActivity(), imageDirCache);
		detailsListView.setAdapter(imagedirAdapte);
	}

	private void onMusicBtnPress() {
		currentBtnPressedFlag = FLAG_MUSIC;// 音乐
		Cursor cursor = queryByType("music");
		isNomalAdapte = true;
		isFromDownBtn = false;
		menuLauout.setVisibility(View.GONE);
		showListView(cursor);
	}

	private void onMovieBtnPress() {
		currentBtnPressedFlag = FLAG_MOVIE;// 视频
		Cursor cursor = queryByType("movie");
		isNomalAdapte = true;
		isFromDownBtn = false;
		menuLauout.setVisibility(View.GONE);
		showListView(cursor);
	}

	/**
	 * Lists every file under the filemaneger folder on external storage by walking the disk, not
	 * the table. isFromDownBtn makes a tap open the file directly and makes long presses be
	 * ignored.
	 */
	private void onDownBtnPress() {
		currentBtnPressedFlag = FLAG_DOWM;// 下载
		isNomalAdapte = true;
		isFromDownBtn = true;
		menuLauout.setVisibility(View.GONE);
		File[] downFile = getDownBtnFiles();
		showListViewAtDown(downFile);
	}

	private void onCloudBtnPress() {
		// Without a logged-in Bmob user the login screen opens; otherwise the cloud screen opens.
		BmobUser bmobUser = BmobUser.getCurrentUser(getActivity());
		if (bmobUser == null) {
			// 未登录，进入登录界面
			Intent intent = new Intent(getActivity(), loginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(), CloudActivity.class);
			startActivity(intent);
		}
	}

	private void onApkBtnPress() {
		currentBtnPressedFlag = FLAG_APK;
		Cursor cursor = queryByType("apk");
		isNomalAdapte = true;
		isFromDownBtn = false;
		menuLauout.setVisibility(View.GONE);
		showListView(cursor);
	}

	/**
	 * Accumulator filled by scanForFiles. getDownBtnFiles clears it after copying, so it must be
	 * empty before each walk or earlier results would repeat.
	 */
	ArrayList<File> downScanedFiles = new ArrayList<File>();

	/**
	 * Creates the folder if it is missing, walks it, and copies the collected files into an array.
	 * An empty folder gives a zero-length array.
	 */
	private File[] getDownBtnFiles() {
		File file = new File(Environment.getExternalStorageDirectory(), "filemaneger");
		if (!file.exists()) {
			file.mkdirs();
		}
		scanForFiles(file);
		File[] downFile = new File[downScanedFiles.size()];
		for (int i = 0; i < downFile.length; i++) {
			downFile[i] = downScanedFiles.get(i);
		}
		downScanedFiles.clear();
		return downFile;
	}

	/**
	 * Bound to the user whose object id is kept in upLoadUserId.
	 */
	private UpLoadFilesHelper upLoadFilesHelper;

	private String upLoadUserId;

	/**
	 * The helper and its listener are created for the logged-in user and kept while that user
	 * stays logged in. Later calls for the same user reuse them and only report success.
	 */
	private boolean initUploadHelper() {
		boolean result = false;
		BmobUser bmobUser = BmobUser.getCurrentUser(getActivity());
		if (bmobUser == null) {
			// 未登录，提示登录
			Toast.makeText(getActivity(), "请登录", Toast.LENGTH_SHORT).show();
		} else {
			// The same logged-in user reuses the existing helper. A different user gets a new
			// helper and a new listener.
			if (upLoadFilesHelper != null && bmobUser.getObjectId().equals(upLoadUserId)) {
				result = true;
			} else {
				upLoadUserId = bmobUser.getObjectId();
				upLoadFilesHelper = new UpLoadFilesHelper(getActivity(),
						bmobUser);
				upLoadFilesHelper.setLisenter(new UpLoadFilesHelper.UpLoadLisente() {

					@Override
					public void upLoadSucces() {
						// Only the last file's upload closes the dialog.
						if (!canDimissDailog) {
							return;
						}
						canDimissDailog = false;
						progressDialog.dismiss();
						Log.d("yawei", "upLoadSucces : dismiss   progressDialog");
						Toast.makeText(getActivity(), "上传成功",
								Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();
					}

					@Override
					public void upLoadFail(String str) {
						// A failure closes the dialog and clears the flag, so a later success in
						// the same batch no longer shows the success toast.
						canDimissDailog = false;
						progressDialog.dismiss();
						Toast.makeText(getActivity(), "上传失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void progressChange(int perent) {
						progressDialog.setProgress(perent);
					}
				});
				result = true;
			}
		}
		return result;
	}

	private ProgressDialog progressDialog;
	/**
	 * Set to true when the last file of a batch is handed to the helper; the success callback
	 * closes the dialog only while it is true.
	 */
	private boolean canDimissDailog = false;

	/**
	 * Uploads every checked row whose name matches the document pattern. For ids [7, 9], i = 0
	 * shows the dialog and i = 1 marks the batch's last file. A row that does not match gets a
	 * prompt and closes the dialog.
	 */
	private void upLoadFile() {
		BmobUser bmobUser = BmobUser.getCurrentUser(getActivity());
		if (bmobUser == null) {
			// 未登录，提示登录
			Toast.makeText(getActivity(), "请登录", Toast.LENGTH_SHORT).show();
		} else {
			// 上传文件
			boolean canshow = true;
			ArrayList<Integer> idList = myAdapter.getHasCheckedID();
			if (idList.size() == 0) {
				Toast.makeText(getActivity(), "请选择一个文件", Toast.LENGTH_SHORT)
						.show();
			} else {
				for (int i = 0; i < idList.size(); i++) {
					Cursor cursor = queryByID(new String[] { String
							.valueOf(idList.get(i)) });
					cursor.moveToFirst();
					String absPath = cursor.getString(cursor
							.getColumnIndex("path"));
					cursor.close();
					if (canshow) {
						canshow = false;
						showProgressDialog();
					}

					if (i + 1 == idList.size()) {
						canDimissDailog = true;
					}
					// The name must end in .doc, .docx, .xls or .txt, matched case-sensitively;
					// the part before the dot may be empty.
					Pattern doc = Pattern.compile("(.)*\\."
							+ "((doc)|(docx)|(xls)|(txt))");
					if (doc.matcher(absPath).matches()) {
						upLoadFilesHelper.upLoadFile(absPath, false);
					} else {
						Toast.makeText(getActivity(), "格式不匹配，只能选择文档/图片",
								Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();
					}

				}
				// 更新UI
				myAdapter.notifyDataChange(false);
			}
		}
	}

	/**
	 * The same batch loop as upLoadFile, but it reads the grid adapter's checks. It skips the
	 * login check because onMenuFirstPress has already run initUploadHelper.
	 */
	private void upLoadFileGrid() {
		boolean canshow = true;
		ArrayList<Integer> idList = gridAdapter.getHasCheckedID();
		if (idList.size() == 0) {
			Toast.makeText(getActivity(), "请选择一个文件", Toast.LENGTH_SHORT)
					.show();
		} else {
			for (int i = 0; i < idList.size(); i++) {
				Cursor cursor = queryByID(new String[] { String.valueOf(idList
						.get(i)) });
				cursor.moveToFirst();
				String absPath = cursor.getString(cursor.getColumnIndex("path"));
				cursor.close();
				if (canshow) {
					canshow = false;
					showProgressDialog();
				}

				if (i + 1 == idList.size()) {
					canDimissDailog = true;
				}
				// 依次上传图片
				if (!absPath.endsWith("jpg") && !absPath.endsWith("jpeg")) {
					upLoadFilesHelper.upLoadFile(absPath, 500, 501);
				} else {
					upLoadFilesHelper.upLoadFile(absPath, 320, 321);
				}
			}
			// 更新UI
			gridAdapter.notifyDataChange(false);
			gridAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * A new cancelable spinner is assigned to the shared field, replacing any earlier dialog
	 * reference.
	 */
	private void showProgressDialog() {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("正在上传，请等待...");
		progressDialog.setCancelable(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}

	/**
	 * A non-cancelable spinner with the traditional theme, stored in the same progressDialog
	 * field.
	 */
	private void showLittleDialog() {
		progressDialog = new ProgressDialog(getActivity(),
				ProgressDialog.THEME_TRADITIONAL);
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}

	/**
	 * Builds a SEND intent whose MIME type is a major type chosen by extension plus the text after
	 * the last dot. For example, "a.mp4" gives "video/mp4", "x.pdf" gives "application/pdf" and
	 * "n.txt" gives "text/txt". The first matching pattern wins, and a name that matches none
	 * returns without sharing.
	 */
	private void share(File file) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		String type = null;
		Pattern movie = Pattern.compile(".+\\." + "((rmvb)|(mp4))");
		Pattern music = Pattern.compile(".+\\." + "((mp3)|(ape)|(APE))");
		Pattern document = Pattern.compile("(.)*\\.pdf");
		Pattern documentText = Pattern.compile("(.)*\\."
				+ "((doc)|(docx)|(xls)|(txt))");
		Pattern image = Pattern.compile("(.)*\\." + "((png)|(jpg)|(jpg))");
		if (movie.matcher(file.getName()).matches()) {
			type = "video/";
		} else if (music.matcher(file.getName()).matches()) {
			type = "audio/";
		} else if (document.matcher(file.getName()).matches()) {
			type = "application/";
		} else if (documentText.matcher(file.getName()).matches()) {
			type = "text/";
		} else if (image.matcher(file.getName()).matches()) {
			type = "image/";
		}

		// For "song.mp3" the split gives ["song", "mp3"], so the subtype is "mp3".
		String typeSuffix[] = file.getName().split("\\.");
		if (type != null)
			intent.setDataAndType(
					Uri.parse("file://" + file.getAbsolutePath()), type
							+ typeSuffix[typeSuffix.length - 1]);
		else
			return;

		startActivity(Intent.createChooser(intent, "分享"));
	}

	/**
	 * Only removes files from disk, through fileTools. Ids that have no row are skipped, and the
	 * table rows are left for deleteByID.
	 */
	private void deleteFiles(ArrayList<Integer> idList) {
		if (idList != null && idList.size() > 0) {
			String[] whereArgs = new String[idList.size()];
			for (int i = 0; i < whereArgs.length; i++) {
				whereArgs[i] = String.valueOf(idList.get(i));

				Cursor cursor = openHelper.getReadableDatabase().query(
						"files", null,
						"_id=?",
						new String[] { String.valueOf(idList.get(i)) }, null,
						null, null);
				if (cursor.moveToFirst()) {
					String absPath = cursor.getString(cursor
							.getColumnIndex("path"));
					File file = new File(absPath);
					fileTools.deleteFile(file);
					Log.d("yawei", "fileTools.deleteFile(file) path ? " + absPath);
				}
				cursor.close();

			}

		}
	}

	// 按当前层次重置Menu
	private void reSetMenu() {
		// Three states: the button floor shows search, refresh and setting; the image folder list
		// hides the menu; every other floor sets the upload, delete and share icons without
		// changing visibility, because a long press shows the menu.
		if (currentNowComeFloor == FLOOR_FIRST) {
			menuLauout.setVisibility(View.VISIBLE);
			leftMenu_imageView.setImageResource(R.drawable.menu_search);
			leftMenu_text.setText(R.string.menu_item_search);
			centerMenu_imageView.setImageResource(R.drawable.menu_refresh);
			centerMenu_text.setText(R.string.menu_item_refresh);
			rightMenu_imageView.setImageResource(R.drawable.menu_setting);
			rightMenu_text.setText(R.string.menu_item_setting);
		} else if (currentNowComeFloor == FLOOR_SECODE && !isNomalAdapte) {
			menuLauout.setVisibility(View.GONE);
		} else {
			leftMenu_imageView.setImageResource(R.drawable.menu_cloud);
			leftMenu_text.setText(R.string.menu_item_upLoad);
			centerMenu_imageView.setImageResource(R.drawable.menu_trash);
			centerMenu_text.setText(R.string.menu_item_delete);
			rightMenu_imageView.setImageResource(R.drawable.menu_share);
			rightMenu_text.setText(R.string.menu_item_share);

		}
	}

	// 第四层按钮
	private void searchMediaFile() {
		// Hides the activity title and focuses the search box, then toggles the soft keyboard open
		// before showing the search layout.
		mainHandler.sendEmptyMessage(MainActivity.NOTILE);
		searchEditText.requestFocus();
		// 手动弹出输入法
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
		currentNowComeFloor = FLOOR_SEARCH;
		searchLayout.setVisibility(View.VISIBLE);
	}

	private boolean isFromDownBtn = false;
	private final int FLAG_DOWM = 1;
	private final int FLAG_IMAGE = 2;
	private final int FLAG_MUSIC = 3;
	private final int FLAG_MOVIE = 4;
	private final int FLAG_APK = 5;
	private final int FLAG_DOC = 6;
	/**
	 * Set by each category handler and read by chooseBtn to re-run that category after a delete.
	 */
	private int currentBtnPressedFlag;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each list either toggles the tapped row's checkbox in select mode or opens the row's
		// file. The menu actions later read the checked ids from the adapter.
		switch (parent.getId()) {
		case R.id.sorted_details_listView:
			// On the details list, the download list opens the file, cursor lists toggle or open,
			// and the image folder list opens the grid.
			if (isNomalAdapte) {// 各种普通图标
				if (isFromDownBtn) {
					File file = (File) downBtnAdapte.getItem(position);
					fileTools.openFile(file);
				} else {
					if (myAdapter.isShowCheckBox()) {
						Log.d("yawei", "in .. " + myAdapter.isShowCheckBox());
						CheckBox checkBox = (CheckBox) view
								.findViewById(R.id.list_item_checkbox);
						if (checkBox.isChecked()) {
							checkBox.setChecked(false);
						} else {
							checkBox.setChecked(true);
						}
					} else {
						Cursor cursor = (Cursor) ((ListView) parent)
								.getItemAtPosition(position);
						String fileAbsPAth = cursor.getString(cursor
								.getColumnIndex("path"));
						Log.d("yawei", fileAbsPAth);
						File file = new File(fileAbsPAth);
						fileTools.openFile(file);
					}
				}
			} else {// 图片按钮
				// A folder that is no longer a directory is ignored, so the tap does nothing.
				if (imageDirCache[position].isDirectory()) {
					gridViewRecordParentAbsPath = imageDirCache[position]
							.getAbsolutePath();
					Log.d("yawei", "onItemClick   parentAbsPath:"
							+ gridViewRecordParentAbsPath);
					Cursor cursor = queryByFielPath(gridViewRecordParentAbsPath);
					// 进入GridView的第三层
					showGridView(cursor);
				}
			}
			break;
		case R.id.GridView:// gridView
			if (gridAdapter.isShowCheckBox()) {
				Log.d("yawei", "in .. " + gridAdapter.isShowCheckBox());
				CheckBox checkBox = (CheckBox) view
						.findViewById(R.id.grid_item_checkbox);
				Log.d("yawei","box1 .. " + checkBox.isChecked());
				if (checkBox.isChecked()) {
					checkBox.setChecked(false);
				} else {
					checkBox.setChecked(true);
				}
				Log.d("yawei","box   2.. " + checkBox.isChecked());
			} else {
				// The grid's rows are cursor rows, so the path column gives the file to open.
				Cursor cursor = (Cursor) ((GridView) parent)
						.getItemAtPosition(position);
				String fileAbsPAth = cursor.getString(cursor
						.getColumnIndex("path"));
				Log.d("yawei", fileAbsPAth);
				File file = new File(fileAbsPAth);
				fileTools.openFile(file);
			}
			break;
		case R.id.search_listView:// 搜索界面
			if (myAdapter.isShowCheckBox()) {
				Log.d("yawei", "in .. " + myAdapter.isShowCheckBox());
				CheckBox checkBox = (CheckBox) view
						.findViewById(R.id.list_item_checkbox);
				if (checkBox.isChecked()) {
					checkBox.setChecked(false);
				} else {
					checkBox.setChecked(true);
				}
			} else {
				Cursor cursor = (Cursor) ((ListView) parent)
						.getItemAtPosition(position);
				String fileAbsPAth = cursor.getString(cursor
						.getColumnIndex("path"));
				Log.d("yawei", fileAbsPAth);
				File file = new File(fileAbsPAth);
				fileTools.openFile(file);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// A long press enters select mode, shows the menu and turns on checkboxes in the matching
		// adapter. Returning true consumes the press, so onItemClick does not also fire.
		switch (parent.getId()) {
		case R.id.sorted_details_listView:
			// The image folder list and the download list ignore long presses.
			if (isNomalAdapte && !isFromDownBtn) {
				isDoingCheck = true;
				menuLauout.setVisibility(View.VISIBLE);
				myAdapter.notifyDataChange(true);
			}
			break;
		case R.id.GridView:
			isDoingCheck = true;
			menuLauout.setVisibility(View.VISIBLE);
			gridAdapter.notifyDataChange(true);
			break;
		case R.id.search_listView:
			isDoingCheck = true;
			menuLauout.setVisibility(View.VISIBLE);
			myAdapter.notifyDataChange(true);
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is toggled, closing it over the search results so the menu can be seen.
			inputMethodManager.toggleSoftInput(0,
					InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		default:
			break;
		}
		return true;
	}

	// 返回排好序的
	private File[] getPictrueDir(Cursor cursor) {
		// Collects the distinct parent paths in cursor order by a linear search through the list,
		// then sorts them by child count, largest first. For example, parents A, B, A give [A, B],
		// and if B has 10 children and A has 3 the result is [B, A]. An empty cursor gives an
		// empty array.
		ArrayList<String> strList = new ArrayList<String>();
		if (cursor.moveToFirst()) {
			do {
				String parentName = cursor.getString(cursor
						.getColumnIndex("parent"));
				boolean isNew = true;
				for (String string : strList) {
					if (string.equals(parentName))
						isNew = false;
				}
				if (isNew)
					strList.add(parentName);

			} while (cursor.moveToNext());
		}
		ArrayList<File> fileList = new ArrayList<File>();
		for (String string : strList) {
			fileList.add(new File(string));
		}
		// 排序 按目录下文件数
		Collections.sort(fileList, new CompareFileByFilesCount());
		File[] files = new File[fileList.size()];
		for (int i = 0; i < fileList.size(); i++) {
			files[i] = fileList.get(i);
		}
		return files;
	}

	// 重置显示内容
	private void showListView(Cursor cursor) {
		// Replaces myAdapter, so later menu actions read checks from this list, and moves to the
		// second floor.
		currentNowComeFloor = FLOOR_SECODE;
		allLayout.setVisibility(View.GONE);
		detailsLayout.setVisibility(View.VISIBLE);
		reSetMenu();
		myAdapter = new MyCursorAdapte(getActivity(), cursor, true);
		detailsListView.setAdapter(myAdapter);
	}

	private void showListViewAtDown(File[] mFiles) {
		currentNowComeFloor = FLOOR_SECODE;
		allLayout.setVisibility(View.GONE);
		detailsLayout.setVisibility(View.VISIBLE);
		reSetMenu();
		// Uses the separate download adapter. myAdapter keeps its previous value.
		downBtnAdapte = new MyAdapte(getActivity(), mFiles);
		detailsListView.setAdapter(downBtnAdapte);
	}

	private void showListView(File[] mFiles) {
		currentNowComeFloor = FLOOR_SECODE;
		allLayout.setVisibility(View.GONE);
		detailsLayout.setVisibility(View.VISIBLE);
		// The grid is hidden too, because back from the grid reaches the second floor through this
		// method.
		gridLayout.setVisibility(View.GONE);
		reSetMenu();
		imagedirAdapte = new ImageDirAdapte(getActivity(), mFiles);
		detailsListView.setAdapter(imagedirAdapte);
	}

	private void showGridView(Cursor cursor) {
		currentNowComeFloor = FLOOR_THRID;
		allLayout.setVisibility(View.GONE);
		detailsLayout.setVisibility(View.GONE);
		gridLayout.setVisibility(View.VISIBLE);
		reSetMenu();
		// The grid floor's menu actions and item clicks read from this adapter.
		gridAdapter = new GridViewAdapter(getActivity(),
				cursor, true);
		imageGridView.setAdapter(gridAdapter);
	}

	/**
	 * Depth-first walk that adds every non-directory file to downScanedFiles. Unreadable folders
	 * are skipped.
	 */
	private void scanForFiles(File file) {
		File[] subFiles = file.listFiles();
		// 目录不可读时 listFiles 返回 null
		if (subFiles == null) {
			return;
		}
		for (File subFile : subFiles) {
			if (subFile.isDirectory()) {
				scanForFiles(subFile);
			} else {
				downScanedFiles.add(subFile);
			}
		}
	}

	/**
	 * Walks every subfolder and classifies each file by name, with the first match winning in this
	 * order: movie, music, document, image, apk. For example, "clip.mp4" inserts a movie row, adds
	 * 1 to movieCount and adds its size to movieCountLength. Documents are inserted but not
	 * counted. Matching is case-sensitive except for "APE", and ".+" requires at least one
	 * character before the dot.
	 */
	private void scanFile(File file) {
		File[] subFiles = file.listFiles();
		// 目录不可读时 listFiles 返回 null
		if (subFiles == null) {
			return;
		}
		Pattern movie = Pattern.compile(".+\\." + "((rmvb)|(rm)|(mp4))");
		Pattern music = Pattern.compile(".+\\." + "((mp3)|(ape)|(APE))");
		Pattern document = Pattern.compile(".+\\."
				+ "((doc)|(docx)|(xls)|(txt)|(pdf))");
		Pattern image = Pattern.compile(".+\\." + "((png)|(jpg)|(jpg))");
		Pattern apk = Pattern.compile(".+\\." + "apk");
		for (File subFile : subFiles) {
			if (subFile.isDirectory()) {
				scanFile(subFile);
			} else {
				String fileName = subFile.getName();
				if (movie.matcher(fileName).matches()) {
					insetByFile(subFile, "movie");
					MainActivity.movieCount++;
					MainActivity.movieCountLength += subFile.length();
					// Posts one redraw for each counted file, because this runs on the scan task's
					// background thread.
					mHandler.sendEmptyMessage(COMEND_UPDATA_UI);
				} else if (music.matcher(fileName).matches()) {
					insetByFile(subFile, "music");
					MainActivity.musicCount++;
					MainActivity.musicCountLength += subFile.length();
					mHandler.sendEmptyMessage(COMEND_UPDATA_UI);
				} else if (document.matcher(fileName).matches()) {
					insetByFile(subFile, "document");
				} else if (image.matcher(fileName).matches()) {
					insetByFile(subFile, "image");
					MainActivity.imageCount++;
					MainActivity.imageCountLength += subFile.length();
					mHandler.sendEmptyMessage(COMEND_UPDATA_UI);
				} else if (apk.matcher(fileName).matches()) {
					insetByFile(subFile, "apk");
					MainActivity.apkCount++;
					MainActivity.apkCountLength += subFile.length();
					mHandler.sendEmptyMessage(COMEND_UPDATA_UI);
				}
			}

		}

	}

	/**
	 * Builds each label as a name, a size and a count. Totals of 1024 MB or more are shown in GB
	 * with two decimals: 1610612736 bytes is 1536 MB, shown as "1.50GB ". Smaller totals are
	 * truncated to whole MB: 52428800 bytes gives "50MB ". It reads strings through getActivity(),
	 * so the fragment must be attached.
	 */
	private void updataUIAtSmall() {
		DecimalFormat format = new DecimalFormat("###.00");
		String image = getActivity().getString(R.string.sorted_small_img);
		if (MainActivity.imageCountLength / 1024 / 1024 >= 1024) {
			image += format.format(MainActivity.imageCountLength / 1024
					/ 1024.0F / 1024.0F);
			image += "GB ";
		} else {
			image += (int) (MainActivity.imageCountLength / 1024 / 1024);
			image += "MB ";
		}
		image += getActivity().getString(R.string.sorted_small_count);
		image += MainActivity.imageCount;

		String movie = getActivity().getString(R.string.sorted_small_movie);
		if (MainActivity.movieCountLength / 1024 / 1024 >= 1024) {
			movie += format.format(MainActivity.movieCountLength / 1024
					/ 1024.0F / 1024.0F);
			movie += "GB ";
		} else {
			movie += (int) (MainActivity.movieCountLength / 1024 / 1024);
			movie += "MB ";
		}
		movie += getActivity().getString(R.string.sorted_small_count);
		movie += MainActivity.movieCount;

		String music = getActivity().getString(R.string.sorted_small_music);
		if (MainActivity.musicCountLength / 1024 / 1024 >= 1024) {
			music += format.format(MainActivity.musicCountLength / 1024
					/ 1024.0F / 1024.0F);
			music += "GB ";
		} else {
			music += (int) (MainActivity.musicCountLength / 1024 / 1024);
			music += "MB ";
		}
		music += getActivity().getString(R.string.sorted_small_count);
		music += MainActivity.musicCount;

		String apk = getActivity().getString(R.string.sorted_small_apk);
		if (MainActivity.apkCountLength / 1024 / 1024 >= 1024) {
			apk += format.format(MainActivity.apkCountLength / 1024
					/ 1024.0F / 1024.0F);
			apk += "GB ";
		} else {
			apk += (int) (MainActivity.apkCountLength / 1024 / 1024);
			apk += "MB ";
		}
		apk += getActivity().getString(R.string.sorted_small_count);
		apk += MainActivity.apkCount;

		apkCountTextView.setText(apk);
		musicCountTextView.setText(music);
		movieCountTextView.setText(movie);
		imageCountTextView.setText(image);
	}

	/**
	 * Zeroes the shared counters before a rescan, so the scan's totals start from nothing. The
	 * table rows are left as they are.
	 */
	private void clearInfoAtSmall() {
		MainActivity.musicCountLength = 0;
		MainActivity.movieCountLength = 0;
		MainActivity.apkCountLength = 0;
		MainActivity.imageCountLength = 0;
		MainActivity.musicCount = 0;
		MainActivity.movieCount = 0;
		MainActivity.apkCount = 0;
		MainActivity.imageCount = 0;
	}

	/**
	 * Runs one scan at a time. The background step clears the counters, posts a redraw so the
	 * labels drop to zero, walks external storage and posts a final redraw.
	 */
	private void startAsyncTask() {
		if (canStartScanTask) {
			canStartScanTask = false;
			AsyncTask<Integer, Integer, Boolean> asyncTask = new AsyncTask<Integer, Integer, Boolean>() {

				@Override
				protected Boolean doInBackground(Integer... params) {
					File file = Environment.getExternalStorageDirectory();
					clearInfoAtSmall();
					mHandler.sendEmptyMessage(COMEND_UPDATA_UI);
					scanFile(file);
					mHandler.sendEmptyMessage(COMEND_UPDATA_UI);
					Log.d("yawei", "startAsyncTask scanFile size "
							+ file.getName());
					return true;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					if (result) {
						// doInBackground always returns true, so the flag is reset after every
						// finished scan, on the main thread.
						canStartScanTask = true;
					}
					super.onPostExecute(result);
				}
			};
			// The argument is not read by doInBackground.
			asyncTask.execute(0);
		}
	}

	/**
	 * Sorts folders by their number of direct children, largest first. A folder that is gone or
	 * unreadable counts as empty.
	 */
	class CompareFileByFilesCount implements Comparator<File> {

		@Override
		public int compare(File lhs, File rhs) {
			File[] lhsFiles = lhs.listFiles();
			File[] rhsFiles = rhs.listFiles();
			// listFiles is called again on every comparison, so a sort costs two directory
			// listings per compare.
			long lengthLhs = lhsFiles == null ? 0 : lhsFiles.length;
			long lengthRhs = rhsFiles == null ? 0 : rhsFiles.length;
			// Reversed order: a folder with more children sorts first.
			return lengthLhs < lengthRhs ? 1 : lengthLhs > lengthRhs ? -1 : 0;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request and result code 0 are handled, and then data must be non-null. The visible
		// list is not rebuilt here; MSG_SETTING_CHANGGE does that.
		if (requestCode == 0 && resultCode == 0) {
			showSmallImage = data.getBooleanExtra("showSmallImage", false);

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 实时获取用户输入并查询
	TextWatcher watcher = new TextWatcher() {

		// Every change sets the floor to search. Non-empty text runs a name search, replaces
		// myAdapter so menu actions on this floor use its checks, and shows the row count. Empty
		// text leaves the previous results on screen.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			currentNowComeFloor = FLOOR_SEARCH;
			String newText = s.toString();
			if (newText != null && newText.length() > 0) {
				Log.d("yawei", "TextWatcher newText :" + newText);
				Cursor cursor = queryByName(newText);
				myAdapter = new MyCursorAdapte(getActivity(), cursor, true);
				searchListView.setAdapter(myAdapter);
				searchCountTextView.setText(getActivity().getString(
						R.string.sorted_serch_text_first)
						+ myAdapter.getCount()
						+ getActivity().getString(
								R.string.sorted_serch_text_last));
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Adds one row per file with its name, path, type, size in bytes, parent folder and
	 * modification time. Each call opens the writable database again; the returned row id is -1 if
	 * the insert fails.
	 */
	private void insetByFile(File file, String type) {
		database = openHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", file.getName());
		contentValues.put("path", file.getAbsolutePath());
		contentValues.put("type", type);
		contentValues.put("lenght", file.length());
		contentValues.put("parent", file.getParent());
		contentValues.put("lastModified", file.lastModified());
		long id = database.insert("files", null, contentValues);
		Log.d("yawei3", "database insert id:" + id);
	}

	/**
	 * Logs the number of rows removed, which is 0 when no row matched.
	 */
	private void delete(String whereClause, String[] whereArgs) {
		database = openHelper.getWritableDatabase();
		int deletedRows = database.delete("files", whereClause, whereArgs);
		Log.d("yawei", "sorted deleteByID ID = " + deletedRows);
	}

	/**
	 * One delete per id, each bound to the single "_id=?" placeholder.
	 */
	private void deleteByID(ArrayList<Integer> id) {
		if (id != null && id.size() > 0) {
			for (int i = 0; i < id.size(); i++) {
				String[] whereArgs = { String.valueOf(id.get(i)) };
				delete("_id=?", whereArgs);
			}
		}
	}

	/**
	 * A distinct query over all columns of the files table, with no ordering.
	 */
	private Cursor query(String selection, String[] selectionArgs) {
		database = openHelper.getReadableDatabase();
		Cursor cursor = database.query(true, "files", null,
				selection, selectionArgs, null, null, null, null, null);
		return cursor;
	}

	/**
	 * The array must hold exactly one id for the single placeholder.
	 */
	private Cursor queryByID(String[] ids) {
		return query("_id=?", ids);
	}

	/**
	 * No size filter, so music, movie, document and apk lists include small files.
	 */
	private Cursor queryByType(String type) {
		String[] selectionArgs = { type };
		Cursor cursor = query("type=?", selectionArgs);
		return cursor;
	}

	/**
	 * Matches the name anywhere, so "mp" becomes "%mp%" and finds "map.mp3". SQLite LIKE ignores
	 * ASCII case, and any % or _ typed by the user acts as a wildcard. The loop only logs ids and
	 * paths before the cursor is returned.
	 */
	private Cursor queryByName(String name) {
		String[] selectionArgs = { "%" + name + "%" };
		Log.d("yawei" , "queryByName  .......");
		database = openHelper.getReadableDatabase();
		Cursor cursor = database.query(true, "files", null,
				"name like ?", selectionArgs, null,
				null, null, null);
		if (cursor.moveToFirst()) {
			do {
				int id = cursor.getInt(cursor
						.getColumnIndex("_id"));
				String path = cursor.getString(cursor
						.getColumnIndex("path"));
				Log.d("yawei", "queryByName   id  :"+id);
				Log.d("yawei", "queryByName   path  :" + path);
			} while (cursor.moveToNext());
		}
		return cursor;
	}

	/**
	 * Exact match on the parent folder with no type or size filter, so the grid shows every stored
	 * row in that folder.
	 */
	private Cursor queryByFielPath(String path) {
		String[] selectionArgs = { path };
		database = openHelper.getReadableDatabase();
		Cursor cursor = database.query(true, "files", null,
				"parent=?", selectionArgs, null, null,
				null, null);
		if (cursor.moveToFirst()) {
			do {
				int id = cursor.getInt(cursor
						.getColumnIndex("_id"));
				Log.d("yawei", "queryByFielPath   id  :"+id);
			} while (cursor.moveToNext());
		}
		return cursor;
	}

	/**
	 * With showSmallPictrue false, rows must be over 102400 bytes as well as of the given type;
	 * with true, only the type is checked.
	 */
	private Cursor queryByType(String type, boolean showSmallPictrue) {
		Cursor cursor = null;
		if (!showSmallPictrue) {// 不显示小的，加入限制条件
			String[] selectionArgs = { type };
			database = openHelper.getReadableDatabase();
			cursor = database.query(true, "files", null,
					"type=? and lenght>102400", selectionArgs, null,
					null, null, null);
			Log.d("yawei : ", "hint small image  Count" + cursor.getCount());
		} else { // 显示小文件，写配套的Query查询
			Log.d("yawei", "showSmallFile" + showSmallPictrue);
			String[] selectionArgs = { type };
			database = openHelper.getReadableDatabase();
			cursor = database.query(true, "files", null,
					"type=?", selectionArgs, null,
					null, null, null);
			Log.d("yawei : ", "show small image  Count" + cursor.getCount());
		}
		return cursor;
	}
}
