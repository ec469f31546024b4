/*
 * Registers a user account with the Bmob backend, optionally with a head image uploaded first.
 * Text watchers and focus listeners check the account name and passwords while the user types, and
 * checkInfo repeats the checks on submit before registerUser calls signUp. The head-image button
 * runs a two-step cycle tracked by chooseBtnFlag: pick an image, which onActivityResult compresses
 * and previews, then upload it. Upload and sign-up callbacks post messages to the handler, which
 * updates the views and, after a successful sign-up, returns the user name to the caller and
 * finishes.
 */
package com.example.main;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.example.aaafilebroswer.R;
import com.example.cloud.User;
import com.example.tool.CompressImg;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends Activity implements View.OnClickListener,
		View.OnFocusChangeListener {
	private Button summitButton, selectImageButton;
	private EditText userNameText, passwordFirText, passwordSecText,
			honeyNameText;
	/**
	 * Replaced by each upload in upLoadImg; registerUser attaches it to the user only while
	 * headImageUrl is non-null, which happens after MSG_UPLOAD_IMG_RIGHT.
	 */
	private BmobFile headImg;
	private String headImageUrl;
	private String imageName;
	private ImageView imageView;
	private boolean isUserNameRight = false;
	private LinearLayout passwordSecLayout;
	/**
	 * Path of the compressed copy made in onActivityResult; upLoadImg reads it and shows a prompt
	 * while it is null or empty.
	 */
	private String userHeadImgPath = null;

	private String legalUserName = "(\\w+@\\w+\\.\\w+)|\\d{11}";
	/**
	 * Matches any text that contains at least one character in the range U+4E00 to U+9FA5.
	 */
	private String illegalUserName = ".*[\\u4E00-\\u9FA5]+.*";

	TextWatcher passWordWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Second password is checked against the first while typing
			String passWordFir = passwordFirText.getText().toString();
			// Tests containment rather than equality, so a partial entry that appears anywhere in
			// the first password keeps the normal background: with "abc123" first, typing "ab"
			// passes and "x" turns red. Full equality is checked only in checkInfo.
			if (!passWordFir.contains(s)) {
				passwordSecLayout
						.setBackgroundResource(R.drawable.button_shape_corners_5_r);
				Toast.makeText(RegisterActivity.this, "密码不一致",
						Toast.LENGTH_SHORT).show();
			} else {
				passwordSecLayout
						.setBackgroundResource(R.drawable.button_shape_corners_5);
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

	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String str = s.toString();
			// Runs on every edit but only recolors and toasts; it never changes isUserNameRight,
			// which onFocusChange sets.
			if (str.matches(illegalUserName)) {
				Toast toast = Toast.makeText(RegisterActivity.this,
						"contains illegal charactor", Toast.LENGTH_SHORT);
				toast.show();
				userNameText.setTextColor(Color.RED);
			} else {
				userNameText.setTextColor(Color.BLACK);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity_layout);
		initViews();
		initEvents();
	}

	private void initViews() {
		summitButton = (Button) findViewById(R.id.register_summit_btn);
		selectImageButton = (Button) findViewById(R.id.register_choose_head_img);
		honeyNameText = (EditText) findViewById(R.id.register_honey_name_text);
		userNameText = (EditText) findViewById(R.id.register_username_text);
		passwordFirText = (EditText) findViewById(R.id.register_password_text_1);
		passwordSecText = (EditText) findViewById(R.id.register_password_text_2);
		imageView = (ImageView) findViewById(R.id.register_head_image);
		passwordSecLayout = (LinearLayout) findViewById(R.id.register_password_2_layout);
	}

	private void initEvents() {
		summitButton.setOnClickListener(this);
		imageView.setOnClickListener(this);
		selectImageButton.setOnClickListener(this);
		userNameText.addTextChangedListener(watcher);
		userNameText.setOnFocusChangeListener(this);
		honeyNameText.setOnFocusChangeListener(this);
		passwordSecText.addTextChangedListener(passWordWatcher);
	}

	// 0: next click picks an image, 1: next click uploads it
	private int chooseBtnFlag = 0;
	/**
	 * These what codes carry the upload and sign-up results from the Bmob callbacks to the
	 * handler, which applies them to the views.
	 */
	private final int MSG_UPLOAD_IMG_RIGHT = 0x123;
	private final int MSG_UPLOAD_IMG_PROGRESS = 0x124;
	private final int MSG_UPLOAD_IMG_LOSE = 0x125;
	private final int MSG_REGISTER_RIGHT = 0x126;
	private final int MSG_REGISTER_LOSE = 0x127;
	/**
	 * Created on the activity's main thread, so handleMessage runs there and may touch views
	 * whatever thread the Bmob callbacks use.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPLOAD_IMG_RIGHT:
				Bundle bundle = (Bundle) msg.obj;
				String url = bundle.getString("url");
				RegisterActivity.this.imageName = bundle.getString("imageName");
				Log.d("mira", "uploadblock onSuccess  url : " + url);
				Log.d("mira", "uploadblock onSuccess  url : " + RegisterActivity.this.imageName);
				headImageUrl = url;

				selectImageButton.setText("上传完成");
				// Resetting the flag makes the next button click pick a new image instead of
				// uploading the same one again.
				chooseBtnFlag = 0;
				
				break;

			case MSG_UPLOAD_IMG_PROGRESS:
				int progress = msg.arg1;
				selectImageButton.setText("上传进度  : " + progress  + " % ");
				Log.d("mira", "uploadblock onProgress : " + progress);
				break;
				
			case MSG_UPLOAD_IMG_LOSE:
				String errMsg = (String) msg.obj;
				Log.d("mira", "uploadblock onFailure errMsg : " + errMsg);
				// The button stays armed, so the next click uploads again.
				selectImageButton.setText("上传");
				Toast.makeText(RegisterActivity.this, "上传失败 : " + errMsg,
						Toast.LENGTH_SHORT).show();
				break;

			case MSG_REGISTER_RIGHT:
				Toast.makeText(RegisterActivity.this, "register right",
						Toast.LENGTH_SHORT).show();
				// Result code 0 with the user name marks a finished registration; onKeyDown
				// reports 1 for a back press.
				Intent intent = new Intent();
				intent.putExtra("userName", userNameText.getText().toString());
				
				setResult(0, intent);
				finish();
				break;

			case MSG_REGISTER_LOSE:
				errMsg = (String) msg.obj;
				Toast.makeText(RegisterActivity.this,
						"register err :" + errMsg, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_summit_btn:
			Map<String, String> userInfo = checkInfo();
			// checkInfo returns null after toasting the first failing field, so nothing is sent in
			// that case.
			if (userInfo != null && userInfo.size() != 0) {
				registerUser(userInfo);
			}
			break;
		case R.id.register_head_image:
			// Tapping the preview always restarts the cycle at the pick step, whatever state the
			// button is in.
			chooseBtnFlag = 1;
			selectImageButton.setText("上传");
			chooseImage();
			break;
		case R.id.register_choose_head_img:

			Log.d("mira", " chooseBtnFlag  : " + chooseBtnFlag);
			// Flag 0 opens the picker and arms the button; flag 1 uploads the image picked last.
			// The flag returns to 0 after a successful upload or a cancelled pick.
			if (chooseBtnFlag == 0) {
				chooseBtnFlag = 1;
				selectImageButton.setText("上传");
				chooseImage();
			} else if (chooseBtnFlag == 1) {
				selectImageButton.setText("正在上传..");
				upLoadImg();
			}

			break;
		}
	}

	private void upLoadImg() {
		// Stays null until a picked image has been compressed in onActivityResult, so uploading
		// before any pick shows the prompt.
		if (userHeadImgPath != null && userHeadImgPath.length() > 0) {
			File file = new File(userHeadImgPath);
			if (file.exists()) {
				headImg = new BmobFile(file);
				// Cleared until this upload succeeds, so registerUser attaches no unuploaded file.
				headImageUrl = null;
				headImg.uploadblock(getApplicationContext(),
						new UploadFileListener() {
							@Override
							public void onSuccess() {
								// After the upload the file object supplies its URL and name; both
								// go into the bundle because handleMessage copies them into
								// headImageUrl and imageName, which registerUser reads.
								String url = headImg
										.getFileUrl(getApplicationContext());
								String imageName = headImg.getFilename();
								Message message = new Message();
								message.what = MSG_UPLOAD_IMG_RIGHT;
								Bundle bundle = new Bundle();
								bundle.putString("url", url);
								bundle.putString("imageName", imageName);
								message.obj = bundle;
								Log.d("mira", "uploadblock onSuccess  .. ");
								handler.sendMessage(message);
							}

							@Override
							public void onProgress(Integer value) {
								Message msg = new Message();
								msg.what = MSG_UPLOAD_IMG_PROGRESS;
								// The percentage travels in arg1, and handleMessage writes it onto
								// the button.
								msg.arg1 = value;
								handler.sendMessage(msg);
								super.onProgress(value);
							}

							@Override
							public void onFailure(int code, String errMsg) {
								Message msg = new Message();
								msg.what = MSG_UPLOAD_IMG_LOSE;
								msg.obj = errMsg;
								handler.sendMessage(msg);
							}
						});
			}

		} else {
			Toast.makeText(this, "请选择头像", Toast.LENGTH_SHORT).show();
		}
	}

	private void chooseImage() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// onActivityResult does not check this request code and treats any OK result as a picked
		// image.
		startActivityForResult(intent, 0);
	}

	private Map<String, String> checkInfo() {
		Map<String, String> map = new HashMap<String, String>();
		String honeyName = honeyNameText.getText().toString();
		if (honeyName == null || honeyName.length() == 0) {
			Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
			return null;
		}
		String userName = userNameText.getText().toString();
		// isUserNameRight is set only when the user-name field loses focus; this check relies on
		// that flag instead of running the pattern itself.
		if (!isUserNameRight || userName == null || userName.length() == 0) {
			Toast.makeText(this, "请输入账号(邮箱/手机号)", Toast.LENGTH_SHORT).show();
			return null;
		}
		String password1 = passwordFirText.getText().toString();
		if (password1 == null || password1.length() == 0) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return null;
		}
		String password2 = passwordSecText.getText().toString();
		// Compares the full strings, so the containment test in passWordWatcher cannot let a
		// mismatch through.
		if (password1 == null || !password1.equals(password2)) {
			Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
			return null;
		}

		// These keys must match the ones registerUser reads back.
		map.put("honeyName", honeyName);
		map.put("passWord", password2);
		map.put("userName", userName);
		return map;
	}

	private void registerUser(Map<String, String> userInfo) {
		String userName = userInfo.get("userName");
		String passWord = userInfo.get("passWord");
		String honeyName = userInfo.get("honeyName");
		User user = new User();
		user.setUsername(userName);
		user.setPassword(passWord);
		user.setHoneyName(honeyName);
		// Image fields are only set once the head image's upload has succeeded.
		if (headImageUrl != null) {
			user.setUserHeadImg(headImg);
			user.setUserheadImageUrl(headImageUrl);
			user.setImageName(this.imageName);
		}

		// signUp reports asynchronously; both outcomes go through the handler, and only success
		// finishes the activity.
		user.signUp(getApplicationContext(), new SaveListener() {
			@Override
			public void onSuccess() {
				handler.sendEmptyMessage(MSG_REGISTER_RIGHT);
			}

			@Override
			public void onFailure(int code, String errMsg) {
				Message msg = new Message();
				msg.what = MSG_REGISTER_LOSE;
				msg.obj = errMsg;
				handler.sendMessage(msg);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends result code 1 with no data, which the caller can tell apart from the 0 sent
		// after registration.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(1);
			finish();
			return true;
		}
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.register_username_text:
			if (!hasFocus) {
				String tempUserName = userNameText.getText().toString();
				// The only place isUserNameRight changes: a valid name turns blue, an invalid one
				// red with a toast.
				if (tempUserName.matches(legalUserName)) {
					isUserNameRight = true;
					userNameText.setTextColor(Color.argb(255, 0, 153, 204));

				} else {
					Toast.makeText(RegisterActivity.this, "用户名不符合规则(邮箱/手机号)",
							Toast.LENGTH_SHORT).show();
					isUserNameRight = false;
					userNameText.setTextColor(Color.RED);
				}
			}

			break;

		case R.id.register_honey_name_text:
			if (!hasFocus) {
				// The color depends on focus alone; the nickname's content is not checked here.
				honeyNameText.setTextColor(Color.argb(255, 0, 153, 204));
			} else {
				honeyNameText.setTextColor(Color.BLACK);
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as a cancelled picker, resets the cycle so the next button click
		// picks again.
		if (resultCode == RESULT_OK) {
			Uri selectedImage = data.getData();
			// Resolve the picked image to a file path, compress it and preview it
			new AsyncTask<Uri, Integer, Boolean>() {
				// Written in doInBackground and read in onPostExecute, which AsyncTask runs on the
				// main thread after the background step ends.
				Bitmap bitmap = null;

				@Override
				protected Boolean doInBackground(Uri... params) {
					Uri selectedImage = params[0];
					// Asks the media store for the file path it records for the picked URI.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);
					cursor.close();
					// An image without a file path cannot be compressed.
					if (picturePath == null) {
						return false;
					}
					Log.d("mira", picturePath);
					// The returned path is the one upLoadImg later wraps in a BmobFile; the
					// decoded bitmap is used only for the preview.
					userHeadImgPath = new CompressImg().pressBitmapForImg(
							picturePath, 200);
					bitmap = BitmapFactory.decodeFile(userHeadImgPath, null);

					// The preview is set whenever a path was found.
					return true;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					if (result) {
						imageView.setImageBitmap(bitmap);
					}
				};

			}.execute(selectedImage);
		} else {
			chooseBtnFlag = 0;
			selectImageButton.setText("请选择     >>  ");
		}
	}
}
