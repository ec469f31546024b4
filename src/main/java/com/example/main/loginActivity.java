/*
 * Login screen for Bmob accounts. It initializes Bmob with BMOB_KEY, warns when no network is
 * connected, and on the login button sends the typed name and password to Bmob. A successful login
 * returns LOGIN_DONE to the caller and closes the screen. The register button opens
 * RegisterActivity, and a user name returned from there is filled into the name field.
 */
package com.example.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.SaveListener;

import com.example.aaafilebroswer.R;
import com.example.cloud.User;

public class loginActivity extends Activity implements View.OnClickListener {
	private Button loginButton;
	private Button registButton;
	private EditText nameTextView;
	private EditText passwordTextView;
	private boolean loginResult = false;
	public static final String BMOB_KEY = "YOUR_BMOB_APP_ID";
	/**
	 * The result code that SideFragment checks to reload the logged-in user.
	 */
	public static final int LOGIN_DONE = 9;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load_activity_layout);
		Bmob.initialize(getApplicationContext(), BMOB_KEY);
		initViews();
		initEvents();
		if (!isNetWorkAvailable()) {
			Toast.makeText(this, "当前无网络连接..", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns true as soon as any network entry reports CONNECTED; a null or empty array gives
	 * false.
	 */
	private boolean isNetWorkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] info = cm.getAllNetworkInfo();
		if (info != null && info.length > 0) {
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	private void initViews() {
		loginButton = (Button) findViewById(R.id.load_login_btn);
		registButton = (Button) findViewById(R.id.load_regist_btn);
		nameTextView = (EditText) findViewById(R.id.load_username_text);
		passwordTextView = (EditText) findViewById(R.id.load_password_text);
	}

	private void initEvents() {
		loginButton.setOnClickListener(this);
		registButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.load_login_btn:
			if (isNetWorkAvailable()) {
				checkUser();
				// The login runs asynchronously, so this toast appears before the outcome is
				// known.
				Toast.makeText(this, "正在登陆..", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "当前无网络连接..", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.load_regist_btn:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// Result code 1 skips the prefill; any other code whose data carries a userName extra
		// fills in the name.
		if (resultCode != 1 && data != null) {
			String userName = data.getStringExtra("userName");
			if (userName != null) {
				nameTextView.setText(userName);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void hasChecked() {
		Toast.makeText(this, "登陆成功", Toast.LENGTH_SHORT).show();
		// The result intent carries no extras; the caller reads only the code.
		Intent intent = new Intent();
		setResult(LOGIN_DONE, intent);
		finish();
	}

	/**
	 * Starts an asynchronous Bmob login. Success and failure are handled in the callbacks, and
	 * onClick ignores the return value.
	 */
	private boolean checkUser() {

		String name = nameTextView.getText().toString();
		String password = passwordTextView.getText().toString();

		// Uses the User subtype so the login runs with that class's user type.
		BmobUser bu = new User();
		bu.setUsername(name);
		bu.setPassword(password);
		bu.login(loginActivity.this, new SaveListener() {

			@Override
			public void onSuccess() {
				loginResult = true;
				hasChecked();
			}

			@Override
			public void onFailure(int code, String msg) {
				Log.d("yawei", "msg   : " + msg);
				loginResult = false;
				Toast.makeText(loginActivity.this, "登陆失败，请检查用户名\\密码",
						Toast.LENGTH_SHORT).show();
			}
		});

		return loginResult;
	}

}
