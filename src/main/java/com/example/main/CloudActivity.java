/*
 * Shows the current Bmob user's cloud documents and pictures in a two-group expandable list and
 * lets the user check entries to download or delete. On create it builds views and listeners only
 * when a network connection is up; otherwise it shows a toast and leaves the views and adapter
 * null. A long press puts the adapter into check mode, taps then toggle a row's checkbox, and the
 * menu buttons act on the adapter's checked IDs before leaving check mode. getInfo runs both cloud
 * queries off the main thread under a spinner and rebuilds the adapter from the results.
 */
package com.example.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;

import com.example.aaafilebroswer.R;
import com.example.adapter.CloudExpandAdapter;
import com.example.cloud.DownFilesHelper;
import com.example.cloud.FileObject;
import com.example.cloud.QueryFromCloudHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	LinearLayout downLayoutButton, deleteLayoutButton, refreshLayoutButton;
	ImageButton backImageButton;
	boolean isDoingCheck = false;
	ExpandableListView listView;
	CloudExpandAdapter adapter;
	ProgressDialog progressDialog;
	QueryFromCloudHelper queryFromCloudHelper;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_activity_layout);
		// Without a connection no listener is set and no query runs; the back key still works
		// because it touches the adapter only while isDoingCheck is true.
		if (isNetWorkAvailable()) {
			queryFromCloudHelper = new QueryFromCloudHelper(this,
					BmobUser.getCurrentUser(getApplication()));
			initViews();
			initEvents();

		} else {
			Toast.makeText(this, "当前无网络连接..", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Returns true as soon as any reported network is CONNECTED; a null or empty array gives
	 * false.
	 */
	private boolean isNetWorkAvailable() {
		ConnectivityManager cManager = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo infos[] = cManager.getAllNetworkInfo();
		if (infos != null && infos.length > 0) {
			for (int i = 0; i < infos.length; i++) {
				if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	};

	private void initViews() {
		downLayoutButton = (LinearLayout) findViewById(R.id.cloud_menu_down);
		deleteLayoutButton = (LinearLayout) findViewById(R.id.cloud_menu_delete);
		refreshLayoutButton = (LinearLayout) findViewById(R.id.cloud_menu_refresh);
		backImageButton = (ImageButton) findViewById(R.id.cloud_imageBtn_back);
		listView = (ExpandableListView) findViewById(R.id.cloud_listview);
	}

	private void initEvents() {
		downLayoutButton.setOnClickListener(this);
		deleteLayoutButton.setOnClickListener(this);
		refreshLayoutButton.setOnClickListener(this);
		backImageButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		// The expandable list hands a tap on a file's row to its child listener only.
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The child position is forwarded in place of a list position; onItemClick only
				// uses the tapped view, so the index mismatch has no effect.
				onItemClick(parent, v, childPosition, id);
				return true;
			}
		});
		listView.setOnItemLongClickListener(this);
		// The first load is started here, so it happens only on the network path of onCreate.
		getInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cloud_menu_down:
			if (adapter != null) {
				// The checked entries are handed on as cloud object IDs, as deletFiles shows by
				// setting each one as an objectId.
				ArrayList<String> arrayList = adapter.getCheckedFiles();
				if (arrayList != null && arrayList.size() != 0) {

					downFiles(arrayList);
				} else {
					Toast.makeText(this, "please choose file",
							Toast.LENGTH_SHORT).show();
				}
				// Check mode is left whether or not anything was chosen, hiding the checkboxes
				// again.
				isDoingCheck = false;
				adapter.notifyDataChange(isDoingCheck);
			}
			break;
		case R.id.cloud_menu_delete:
			if (adapter != null) {
				ArrayList<String> arrayList = adapter.getCheckedFiles();
				if (arrayList != null && arrayList.size() != 0) {
					deletFiles(arrayList);
				} else {
					Toast.makeText(this, "please choose file",
							Toast.LENGTH_SHORT).show();
				}
				isDoingCheck = false;
				adapter.notifyDataChange(isDoingCheck);
			}
			break;
		case R.id.cloud_menu_refresh:
			getInfo();
			break;
		case R.id.cloud_imageBtn_back:
			finish();
			break;

		default:
			break;
		}

	}

	private void deletFiles(ArrayList<String> arrayList) {
		// One FileObject is made per ID just to carry that ID into delete.
		for (String id : arrayList) {
			FileObject object = new FileObject();
			object.setObjectId(id);
			object.delete(this);
		}
		// The toast and the reload follow the loop directly, without checking any delete's
		// outcome.
		Toast.makeText(this, "delete right", Toast.LENGTH_SHORT).show();
		getInfo();
	}

	private void showProgressDialog() {
		// Each call creates a new dialog and overwrites the field, so onPostExecute dismisses only
		// the most recent one.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在查询信息，请等待..");
		progressDialog.setCancelable(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// While in check mode, back leaves check mode instead of closing the screen.
			if (isDoingCheck) {
				isDoingCheck = false;
				adapter.notifyDataChange(isDoingCheck);
			} else {
				finish();
			}
			handle = true;
			break;

		default:
			handle = super.onKeyDown(keyCode, event);
			break;
		}
		return handle;
	};

	private void downFiles(ArrayList<String> arrayList) {
		DownFilesHelper helper = new DownFilesHelper(this, arrayList);
		helper.execute();
	}

	private void inflatList(Map<Integer, List<FileObject>> map) {
		// Each load replaces the adapter; map key 0 is the document group and key 1 the picture
		// group.
		adapter = new CloudExpandAdapter(this, map);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		// The adapter is still null if there was no network or no query had finished.
		if (adapter != null) {
			adapter.recycleAll();
		}
		super.onDestroy();
	}

	private void getInfo() {
		showProgressDialog();
		new AsyncTask<Integer, Integer, Boolean>() {

			List<FileObject> queryDocunmentResult, queryPictureResult;

			@Override
			protected Boolean doInBackground(Integer... params) {
				Log.d("filebrowser", "getInfo query");
				queryDocunmentResult = queryFromCloudHelper.query(QueryFromCloudHelper.TYPE_DOCUMENT);
				queryPictureResult = queryFromCloudHelper.query(QueryFromCloudHelper.TYPE_PICTURE);
				// Always true, so onPostExecute always builds the list once the queries return.
				return true;
			}

			protected void onPostExecute(Boolean result) {
				if (result) {
					Map<Integer, List<FileObject>> map = new HashMap<Integer, List<FileObject>>();
					map.put(0, queryDocunmentResult);
					map.put(1, queryPictureResult);
					Log.d("filebrowser", "map    queryDocunmentResult size        :"
							+ queryDocunmentResult.size());
					Log.d("filebrowser", "map    queryPictureResult   size        :"
							+ queryPictureResult.size());
					inflatList(map);
					// The spinner is dismissed only after the list has its new adapter.
					progressDialog.dismiss();
				}
				super.onPostExecute(result);
			};

		}.execute(0);
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.d("filebrowser", "out .. " + adapter.isShowCheckBox());
		// Outside check mode a tap does nothing.
		if (adapter.isShowCheckBox()) {
			Log.d("filebrowser", "in .. " + adapter.isShowCheckBox());
			CheckBox checkBox = (CheckBox) view
					.findViewById(R.id.list_item_checkbox);
			boolean check = checkBox.isChecked();
			if (check) {
				checkBox.setChecked(false);
			} else {
				checkBox.setChecked(true);
			}
		}
	};

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {

		isDoingCheck = true;
		adapter.notifyDataChange(isDoingCheck);
		// Returning false leaves the long press unconsumed after switching to check mode.
		return false;
	}

}
