/*
 * Shows a settings screen with three display toggles and the logged-in Bmob user's profile. Toggle
 * values are read from the "auto" preferences at start and changed in fields as the switches flip.
 * They go back to the caller as extras when the ok button is pressed, and are saved to preferences
 * in onDestroy. The profile header shows the nickname and username. The avatar is read from the
 * cloudCache folder on external storage, or downloaded there by DownTask and then shown. Tapping
 * the avatar opens the login screen for a result, and the logout row clears the header.
 */
package com.example.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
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

public class SettingActivity extends Activity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	/**
	 *  填充云端头像的临时目录
	 */
	private final File cloudCacheDir = new File(
			Environment.getExternalStorageDirectory(), "cloudCache");
	/**
	 * 是否显示隐藏文件
	 */
	boolean showInvisibleFile;
	/**
	 * 是否显示系统自带目录
	 */
	boolean showSysFile;
	/**
	 * 是否显示文件夹的小图标
	 */
	boolean showSmallImage;

	/**
	 * 记录设置到SharePreference中去
	 */
	SharedPreferences preferences;

	/**
	 * SharePreference的编辑器
	 */
	SharedPreferences.Editor editor;

	/**
	 * 启动登录界面的请求码
	 */
	public static final int START_LOAD_ACTVITY = 0;

	/**
	 * 是否显示隐藏文件
	 */
	Switch showInvisibleFileSwitch;
	/**
	 * 是否显示系统自带文件
	 */
	Switch showSysFileSwitch;
	/**
	 * 是否显示文件的小图标
	 */
	Switch showSmallImageSwitch;
	/**
	 * 返回按钮
	 */
	ImageButton backButton;
	/**
	 * 确定按钮
	 */
	ImageButton okButton;
	/**
	 * 关于软件
	 */
	TextView aboutTextView;
	/**
	 * 退出登录
	 */
	RelativeLayout clearCash;
	/**
	 * 关于软件
	 */
	RelativeLayout about;
	/**
	 * 用户的头像
	 */
	ImageView userHeadImageView;
	/**
	 * 用户的昵称
	 */
	TextView honeyNameEditText;
	/**
	 * 显示用户名
	 */
	TextView selectHeadTextView;
	/**
	 * 当前登陆的用户；
	 */
	BmobUser cuurentUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity_layout);

		// The order matters: initViews must find the views before the later calls use them.
		// initEvents sets the avatar's click listener, which makes it clickable, before
		// initCurrentUser turns clicking off for a logged-in user.
		initData();
		initViews();
		initEvents();
		initCurrentUser();
	}

	/**
	 * Called at start, after logout and after a successful login. When a user is logged in it
	 * fills nickname (only if non-empty), username and avatar; otherwise it clears both texts and
	 * shows the login prompt image.
	 */
	private void initCurrentUser() {
		// 获取当前登陆的用户
		cuurentUser = BmobUser.getCurrentUser(getApplicationContext());
		if (cuurentUser != null) {
			// 获取用户的昵称
			String honeyNmemString = (String) BmobUser.getObjectByKey(this,
					"honeyName");
			if (honeyNmemString != null && honeyNmemString.length() > 0) {
				honeyNameEditText.setText(honeyNmemString);
			}
			String userHeadImageUrl = (String) BmobUser.getObjectByKey(this,
					"userheadImageUrl");
			// 头像文件名称
			String imageName = (String) BmobUser
					.getObjectByKey(this, "imageName");
			String userName = cuurentUser.getUsername();
			Log.d("appdebug", "setting  userHeadImageUrl  : " + userHeadImageUrl);
			selectHeadTextView.setText(userName);

			// While someone is logged in, tapping the avatar does nothing; logout turns clicking
			// back on so it can open the login screen.
			userHeadImageView.setClickable(false);
			// 有头像地址时从缓存或网络加载图片
			if (userHeadImageUrl == null || userHeadImageUrl.length() == 0) {
				userHeadImageView.setImageResource(R.drawable.defaut_user_head_img);
			} else {
				bindUserHeadImage(userHeadImageUrl, imageName);
			}
		} else {
			honeyNameEditText.setText("");
			selectHeadTextView.setText("");
			userHeadImageView.setImageResource(R.drawable.please_login);
		}
	}

	/**
	 * A file with the same name already in cloudCacheDir is decoded directly. Otherwise the URL is
	 * downloaded under that name in the background, so a second opening after a finished download
	 * needs no network.
	 */
	private void bindUserHeadImage(String userHeadImageUrl, String imageName) {
		if (containsFile(imageName)) {
			File file = new File(cloudCacheDir, imageName);
			Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
			userHeadImageView.setImageBitmap(bm);
		} else {
			new DownTask().execute(userHeadImageUrl, imageName);
		}
	}

	// 判斷是否包含改文件
	private boolean containsFile(String imageName) {
		// Creates the cache folder on first use so the listing below refers to an existing folder.
		cloudCacheDir.mkdirs();
		boolean hasImageFile = false;
		File[] files = cloudCacheDir.listFiles();
		// An unreadable folder (storage missing or no permission) lists as null.
		if (files == null) {
			return false;
		}
		// Exact, case-sensitive name match; the first hit ends the scan.
		for (File file : files) {
			if (file.getName().equals(imageName)) {
				hasImageFile = true;
				break;
			}
		}
		return hasImageFile;
	}

	private void initData() {
		// Each value falls back to false when its key was never saved; onDestroy writes back under
		// these same keys.
		preferences = this.getSharedPreferences("auto", MODE_PRIVATE);
		showInvisibleFile = preferences.getBoolean("showInvisibleFile", false);
		showSysFile = preferences.getBoolean("showSysFile", false);
		showSmallImage = preferences.getBoolean("showSmallImage", false);
	}

	private void initViews() {
		showInvisibleFileSwitch = (Switch) findViewById(R.id.storage_setting_switch_1);
		showSysFileSwitch = (Switch) findViewById(R.id.storage_setting_switch_2);
		showSmallImageSwitch = (Switch) findViewById(R.id.storage_setting_switch_3);
		aboutTextView = (TextView) findViewById(R.id.storage_setting_about_but);
		backButton = (ImageButton) findViewById(R.id.storage_setting_back);
		okButton = (ImageButton) findViewById(R.id.storage_setting_ok);
		clearCash = (RelativeLayout) findViewById(R.id.storage_setting_clearCash);
		about = (RelativeLayout) findViewById(R.id.about);
		honeyNameEditText = (TextView) findViewById(R.id.register_honey_name_text);
		selectHeadTextView = (TextView) findViewById(R.id.register_choose_head_img_text);

		userHeadImageView = (ImageView) findViewById(R.id.register_head_image);
	}

	private void initEvents() {
		// The switches are set before their listeners are attached, so this initial state does not
		// pass through onCheckedChanged.
		showInvisibleFileSwitch.setChecked(showInvisibleFile);
		showSysFileSwitch.setChecked(showSysFile);
		showSmallImageSwitch.setChecked(showSmallImage);

		backButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		clearCash.setOnClickListener(this);
		about.setOnClickListener(this);
		userHeadImageView.setOnClickListener(this);

		showInvisibleFileSwitch.setOnCheckedChangeListener(SettingActivity.this);
		showSysFileSwitch.setOnCheckedChangeListener(SettingActivity.this);
		showSmallImageSwitch.setOnCheckedChangeListener(SettingActivity.this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// 找出是那哥
		switch (buttonView.getId()) {
		case R.id.storage_setting_switch_1:
			// 是否显示隐藏文件
			showInvisibleFile = isChecked;
			break;
		case R.id.storage_setting_switch_2:
			showSysFile = isChecked;
			break;
		case R.id.storage_setting_switch_3:
			showSmallImage = isChecked;
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_head_image:
			// The login screen's answer arrives in onActivityResult under request code
			// START_LOAD_ACTVITY.
			Intent intent = new Intent(this, loginActivity.class);
			startActivityForResult(intent, START_LOAD_ACTVITY);
			break;
		case R.id.storage_setting_back:
			// Result code 1 carries no extras, unlike the ok button's code 9; the toggles are
			// still saved to preferences in onDestroy.
			setResult(1);
			finish();
			break;
		case R.id.storage_setting_ok:
			backMessage();
			break;
		case R.id.about:
			showAboutDialog();
			break;
		case R.id.storage_setting_clearCash:
			// 退出
			BmobUser.logOut(this);
			// 去除当前的用户的信息
			initCurrentUser();
			// Runs after initCurrentUser, which turns clicking off only for a logged-in user, so
			// the login prompt image can be tapped again.
			userHeadImageView.setClickable(true);
			Toast.makeText(this, "exit right", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult( int requestCode,  int resultCode, Intent data) {
		// Only LOGIN_DONE from the login screen reloads the user; any other result leaves the views
		// unchanged.
		if (requestCode == START_LOAD_ACTVITY&&resultCode == loginActivity.LOGIN_DONE) {
			initCurrentUser();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 把设置结果返回给上一个界面
	 */
	private void backMessage() {
		// The extras use the same key names as the preferences; result code 9 tells the caller
		// they are present.
		Intent intent = new Intent();
		intent.putExtra("showInvisibleFile", showInvisibleFile);
		intent.putExtra("showSysFile", showSysFile);
		intent.putExtra("showSmallImage", showSmallImage);
		setResult(9, intent);
		finish();
	}

	/**
	 * 显示关于对话框
	 */
	private void showAboutDialog() {
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.about_dailog_layout, null);
		Button button = (Button) layout.findViewById(R.id.but_right);
		// 将布局文件 设置给dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout); // 将自定义的布局文件设置给dialog
		builder.create();
		// dialog is final so the button's anonymous listener can dismiss it.
		final AlertDialog dialog = builder.show();
		// 取消按钮消失
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// All three current values are written whether the screen closed through ok, the back
		// button or the back key. commit writes synchronously before the activity goes away.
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
		editor.commit();
		Log.d("appdebug", "setting onDestroy.......");
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key ends the screen like the back button, with result 1, and returning true
		// consumes it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(1);
			finish();
		}
		// Other keys, such as volume, go on to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Downloads params[0] into cloudCacheDir under the name params[1] off the UI thread, then
	 * shows the file on the UI thread; newFilePath links the two steps.
	 */
	class DownTask extends AsyncTask<String, Integer, Boolean> {

		String newFilePath=null;
		@Override
		protected Boolean doInBackground(String... params) {
			Log.d("appdebug", "down pictrue doing ...");
			InputStream input = null;
			FileOutputStream output = null;
			try {
				URL url = new URL(params[0]);
				// 构建链接
				URLConnection connection = url.openConnection();
				// 构建输入流
				input = connection.getInputStream();
				cloudCacheDir.mkdirs();
				File newFile = new File(cloudCacheDir, params[1]);
				// Recorded before the file is opened so the IOException path can delete a partly
				// written file.
				newFilePath=newFile.getAbsolutePath();
				output = new FileOutputStream(newFile);
				// Copies in 1024-byte chunks until read returns -1 at end of stream.
				byte[] buff = new byte[1024];
				int hasRead;
				while ((hasRead = input.read(buff)) != -1) {
					output.write(buff, 0, hasRead);

				}
				// The finally block still runs and closes both streams before onPostExecute reads
				// the file.
				return true;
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
					if (output != null) {
						output.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				// Runs on the UI thread. When the result is false nothing is set, so the view
				// keeps the image it already had.
				Bitmap bm = BitmapFactory.decodeFile(newFilePath);
				userHeadImageView.setImageBitmap(bm);
			}
			super.onPostExecute(result);
		}
		
	}
}
