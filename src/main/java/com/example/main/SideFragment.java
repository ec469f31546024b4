/*
 * Builds the side drawer panel that shows the signed-in Bmob user's nickname and head image, along
 * with three display switches. The switch states are read from the "auto" shared preferences when
 * the view is created. Each change is copied into static flags on StorageFragment or
 * SortedFragment, saved back, and announced to MainActivity through its handler so the lists can
 * refresh. The head image is read from a cloudCache folder on external storage when a file with
 * the stored name is there; otherwise DownTask fetches it off the UI thread. Tapping the image
 * while logged out opens loginActivity, and a LOGIN_DONE result reloads the user header.
 */
package com.example.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;

import com.example.aaafilebroswer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class SideFragment extends Fragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, MainActivity.OnMsgGetListener,
		DrawerLayout.DrawerListener {

	private TextView aboutTextView;
	private Button logoutBtn;
	private TextView honeyNameEditText;
	private ImageView userHeadImageView;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	private boolean showSysFile;
	private boolean showSmallImage;
	private boolean showInvisibleFile;
	private CheckBox showSysFileSwitch;
	private CheckBox showSmallImageSwitch;
	private CheckBox showInvisibleFileSwitch;
	Handler mainActivityHandler;

	private RelativeLayout about;

	/**
	 * Request code for opening loginActivity; onActivityResult ignores it and looks only at the
	 * result code.
	 */
	public static final int START_LOAD_ACTVITY = 0x843;
	private BmobUser cuurentUser;
	/**
	 * Shared by the cache lookup and by DownTask, so a downloaded image is found by name on the
	 * next start.
	 */
	private final File cloudCacheDir= new File(Environment.getExternalStorageDirectory(), "cloudCache");

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Data is loaded before the views are set up because initEvents copies the loaded flags
		// into the switches, and initCurrentUser writes into views that initViews must have found
		// first.
		View view = inflater.inflate(R.layout.setting_activity_layout_side,
				container);
		initData();
		initViews(view);
		initEvents();
		initCurrentUser();
		mainActivityHandler = ((MainActivity) getActivity()).getHandler();
		MainActivity activity = (MainActivity) getActivity();
		activity.setOnMsgGetListener(this);
		return view;
	}

	@Override
	public void onResume() {
		DrawerLayout drawerLayout = (DrawerLayout) getActivity()
				.findViewById(R.id.drawer_layout);
		// Runs on every resume and replaces any drawer listener set before.
		drawerLayout.setDrawerListener(this);
		super.onResume();
	}

	/**
	 * Fills the header from the current session, using the user fields "honeyName",
	 * "userheadImageUrl" and "imageName". When nobody is logged in, it clears the name and shows
	 * the please_login image.
	 */
	private void initCurrentUser() {
		cuurentUser = BmobUser.getCurrentUser(getActivity()
				.getApplicationContext());
		if (cuurentUser != null) {
			String honeyName = (String) BmobUser.getObjectByKey(getActivity(),
					"honeyName");
			if (honeyName != null && honeyName.length() > 0) {
				honeyNameEditText.setText(honeyName);
			}
			String userHeadImageUrl = (String) BmobUser.getObjectByKey(
					getActivity(), "userheadImageUrl");
			String imageName = (String) BmobUser.getObjectByKey(getActivity(),
					"imageName");

			cuurentUser.getUsername();
			Log.d("yawei", "setting  userHeadImageUrl  : "+userHeadImageUrl);
			
			// Makes the image unclickable while someone is logged in; the logout branch of onClick
			// turns it back on.
			userHeadImageView.setClickable(false);
			if (userHeadImageUrl!=null&&userHeadImageUrl.length()!=0) {
				bindUserHeadImage(userHeadImageUrl,imageName);
			}else{
				userHeadImageView.setImageResource(R.drawable.defaut_user_head_img);
			}
		} else {
			honeyNameEditText.setText("");
			userHeadImageView.setImageResource(R.drawable.please_login);
		}
	}


	/**
	 * A cache hit is decoded at once on the UI thread, and a miss starts a download. Only the file
	 * name is matched, so a cached file with the same name is shown even if the URL differs.
	 */
	private void bindUserHeadImage(String url, String imageFileName) {
		if (containsFile(imageFileName)) {
			File file = new File(cloudCacheDir, imageFileName);
			Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
			userHeadImageView.setImageBitmap(bm);
		} else {
			DownTask task = new DownTask();
			task.execute(url, imageFileName);
		}
	}

	private boolean containsFile(String fileName) {
		boolean haveFile = false;
		// Creates the folder if it is absent, so a first run lists an empty folder instead of
		// failing.
		cloudCacheDir.mkdirs();
		File[] files = cloudCacheDir.listFiles();
		// An unreadable folder (storage missing or no permission) lists as null.
		if (files == null) {
			return false;
		}
		for (File file : files) {
			if (file.getName().equals(fileName)) {
				haveFile = true;
				break;
			}
		}
		return haveFile;
	}

	// Downloads the head image (params[0] = url, params[1] = file name) into the cache dir
	class DownTask extends AsyncTask<String, Integer, Boolean> {

		/**
		 * Written in doInBackground and read in onPostExecute, which runs on the UI thread after
		 * it.
		 */
		String newFilePath=null;
		@Override
		protected Boolean doInBackground(String... params) {
			Log.d("yawei", "down pictrue doing ...");
			InputStream input = null;
			FileOutputStream fileOut = null;
			boolean isDownLoadDone = false;
			
			try {
				URL url = new URL(params[0]);
				URLConnection connection = url.openConnection();

				input = connection.getInputStream();
				cloudCacheDir.mkdirs();
				File newFile = new File(cloudCacheDir,params[1]);
				newFilePath = newFile.getAbsolutePath();
				fileOut = new FileOutputStream(newFile);
				byte[] buff = new byte[1024];
				// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
				while (true) {
					int hasRead = input.read(buff);
					if (hasRead == -1) {
						break;
					}
					fileOut.write(buff, 0, hasRead);
				}
				// Reached only when the whole stream has been written; every exception path leaves
				// this false.
				isDownLoadDone = true;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// A cut download leaves no partial file, so the next start fetches it again.
				if (newFilePath != null) {
					new File(newFilePath).delete();
				}
			} finally {
				try {
					if (input != null) {
						input.close();
					}
					if (fileOut != null) {
						fileOut.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return isDownLoadDone;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Decodes and shows the file only on success; on failure the view keeps whatever image
			// it had.
			if (result) {
				Bitmap bm = BitmapFactory
						.decodeFile(newFilePath);
				userHeadImageView.setImageBitmap(bm);
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Keys that are missing default to false, so on a fresh install all three options start off.
	 */
	private void initData() {
		preferences = getActivity().getSharedPreferences("auto",
				Context.MODE_PRIVATE);
		showInvisibleFile = preferences.getBoolean("showInvisibleFile", false);
		showSysFile = preferences.getBoolean("showSysFile", false);
		showSmallImage = preferences.getBoolean("showSmallImage", false);
		SortedFragment.showSmallImage = showSmallImage;
	}

	private void initViews(View view) {
		showInvisibleFileSwitch = (CheckBox) view
				.findViewById(R.id.storage_setting_switch_1);
		showSysFileSwitch = (CheckBox) view
				.findViewById(R.id.storage_setting_switch_2);
		showSmallImageSwitch = (CheckBox) view
				.findViewById(R.id.storage_setting_switch_3);
		aboutTextView = (TextView) view
				.findViewById(R.id.storage_setting_about_but);
		logoutBtn = (Button) view.findViewById(R.id.storage_setting_logout);
		about = (RelativeLayout) view.findViewById(R.id.about);
		honeyNameEditText = (TextView) view
				.findViewById(R.id.register_honey_name_text);
		userHeadImageView = (ImageView) view
				.findViewById(R.id.register_head_image);
	}

	/**
	 * Writes the current value of all three fields, plus movieCount as 100. commit writes
	 * synchronously before this method returns.
	 */
	protected void saveSettings() {

		editor = preferences.edit();
		if (showInvisibleFile) {
			editor.putBoolean("showInvisibleFile", showInvisibleFile);
		} else {
			editor.putBoolean("showInvisibleFile", showInvisibleFile);
		}
		if (showSysFile) {
			editor.putBoolean("showSysFile", showSysFile);
		} else {
			editor.putBoolean("showSysFile", showSysFile);
		}
		if (showSmallImage) {
			editor.putBoolean("showSmallImage", true);
		} else {
			editor.putBoolean("showSmallImage", false);
		}
		editor.putInt("movieCount", 100);
		editor.commit();
		Log.d("yawei", "setting onDestroy.......");
		Log.d("yawei", "saveSettings");
	}

	private void initEvents() {
		// The checked states are restored before the listeners are attached, so restoring them
		// does not trigger saves or handler messages.
		showInvisibleFileSwitch.setChecked(showInvisibleFile);
		showSysFileSwitch.setChecked(showSysFile);
		showSmallImageSwitch.setChecked(showSmallImage);
		logoutBtn.setOnClickListener(this);
		about.setOnClickListener(this);
		userHeadImageView.setOnClickListener(this);
		showInvisibleFileSwitch.setOnCheckedChangeListener(this);
		showSysFileSwitch.setOnCheckedChangeListener(this);
		showSmallImageSwitch.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each switch updates its field and the static flag of the fragment that uses it, saves,
		// and then notifies MainActivity. The first two send the storage message, and the third
		// sends the sort message.
		switch (buttonView.getId()) {
		case R.id.storage_setting_switch_1:
			showInvisibleFile = isChecked;
			StorageFragment.showInvisibleFile = isChecked;
			saveSettings();
			mainActivityHandler.sendEmptyMessage(MainActivity.MSG_SETTING_CHANGGE_FROM_STORAGE);
			break;
		case R.id.storage_setting_switch_2:
			showSysFile = isChecked;
			StorageFragment.showSysFile = isChecked;
			saveSettings();
			mainActivityHandler.sendEmptyMessage(MainActivity.MSG_SETTING_CHANGGE_FROM_STORAGE);
			break;
		case R.id.storage_setting_switch_3:
			showSmallImage = isChecked;
			SortedFragment.showSmallImage = isChecked;
			saveSettings();
			mainActivityHandler.sendEmptyMessage(MainActivity.MSG_SETTING_CHANGGE_FROM_SORT);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_head_image:
			// When already logged in, a tap only refreshes the header; otherwise it opens the
			// login screen.
			if (BmobUser.getCurrentUser(getActivity().getApplicationContext()) != null) {
				initCurrentUser();

			} else {
				Intent intent = new Intent(getActivity(), loginActivity.class);
				startActivityForResult(intent, START_LOAD_ACTVITY);
			}

			break;
		case R.id.about:
			showAboutDialog();
			break;
		case R.id.storage_setting_logout:
			// After logOut, initCurrentUser finds no user and shows the please_login image, and
			// the image is made clickable so a tap opens the login screen.
			if (BmobUser.getCurrentUser(getActivity()) != null) {
				BmobUser.logOut(getActivity());
				initCurrentUser();
				userHeadImageView.setClickable(true);
				Toast.makeText(getActivity(),
						getActivity().getString(R.string.exit_hint),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(
						getActivity(),
						getActivity().getString(
								R.string.exit_hint_user_not_login),
						Toast.LENGTH_SHORT).show();
			}

			break;
		default:
			break;
		}
	}

	private void showAboutDialog() {
		LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater()
				.inflate(R.layout.about_dailog_layout, null);
		Button button = (Button) layout.findViewById(R.id.but_right);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(layout);
		builder.create();
		// show both creates and displays the dialog; the returned instance is what the custom
		// button dismisses.
		final AlertDialog dialog = builder.show();
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void getMsg(int type) {
		// Only message type 1 saves the settings; any other type only logs.
		if (type == 1) {
			saveSettings();
		}
		Log.d("yawei", "saveSettings");

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any child result equal to LOGIN_DONE (9) reloads the header, whatever request started
		// it.
		if (resultCode == loginActivity.LOGIN_DONE) {
			initCurrentUser();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {

	}

	@Override
	public void onDrawerOpened(View drawerView) {

		// Marks the side_fragment view clickable each time the drawer finishes opening.
		getActivity().findViewById(R.id.side_fragment).setClickable(true);
	}

	@Override
	public void onDrawerClosed(View drawerView) {

	}

	@Override
	public void onDrawerStateChanged(int newState) {

	}

}
