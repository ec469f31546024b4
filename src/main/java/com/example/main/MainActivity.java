/*
 * Runs the file browser's main screen: a ViewPager with a sorted page and a storage page, a
 * two-button tab bar, a side drawer, and a title bar that other code can hide or show by posting
 * codes to the shared handler. onCreate builds views, wires the pager adapter and listeners, and
 * then loads the user and start-up flag. If the splash scan has not finished, a spinner blocks the
 * screen while a background thread polls the scan flag and posts MSG_DATABASE_DONE. That message
 * reloads the per-category counts and tells the sorted page to redraw.
 */
package com.example.main;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import com.example.aaafilebroswer.R;
import com.example.adapter.FileBroPagerAdapter;
import com.example.widget.TopWidget;

/**
 * The activity is its own click listener for both tab buttons and its own page-change listener for
 * the pager.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener,ViewPager.OnPageChangeListener  {
	private BmobUser user;
	/**
	 * Key in the "auto" preferences file; when it is absent, the activity treats the launch as a
	 * first start.
	 */
	public static final String VALUE_ISFIRST_START = "isFirstStart";
	
	//用户是否进入过
	private boolean isFirstStart;
	
	//标题栏显示与隐藏的消息
	public static final int SHOWTILE = 296;
	public static final int NOTILE = 293;
	public static final int FINISH = 2441;
	public static final int BACK_FROM_UESR = 292;
	public static final String APPCATION_FILE_ROOT_PATH = "/storage/emulated/0/filemaneger/";
	
	/**
	 * Codes in this group are either handled by mHandler below or forwarded to a fragment's
	 * handler.
	 */
	public static final int MSG_DATABASE_DONE = 297;
	public static final int MSG_MAIN_UPDATA_UI = 598;
	public static final int MSG_SETTING_CHANGGE_FROM_SORT = 1046;
	public static final int MSG_SETTING_CHANGGE_FROM_STORAGE = 1047;
	public static final int MSG_SETTING_CHANGGE = 1048;
	/**
	 * Filled from the default display on every onCreate; they stay 0 until the first onCreate
	 * runs.
	 */
	public static int screenWidth; // 屏幕宽
	public static int screenHeight; // 屏幕高
	ViewPager viewPager;
	
	//侧滑栏
	SideFragment sideFragment;
	/**
	 * Only one listener is kept, so a second call to setOnMsgGetListener replaces the first; it is
	 * called only when back closes the drawer.
	 */
	private OnMsgGetListener onMsgGetListener;
	
	TopWidget topWidget;
	LinearLayout title;
	LinearLayout sortedLayoutBut,storageLayoutBut;
	TextView sortedButText,storageButText;
	View view;
	FileBroPagerAdapter adapt;
	DrawerLayout drawerLayout;
	
	/**
	 * 后台数据库扫描的进度条
	 */
	ProgressDialog progressDialog;
	
	
	/**
	 * 后台数据库未扫描完成时，显示progressdialog
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// initViews must run first because initEvents uses the pager and buttons it looks up.
		initViews();
		initEvents();
		initData();
		//1,获得，侧滑栏的实例化对象
		sideFragment = (SideFragment)
					getSupportFragmentManager().findFragmentById(R.id.side_fragment);
		//2.获得，侧滑栏的view对象
		view = findViewById(R.id.side_fragment);
		//3.实例化drawerlayout
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		//利用splash的静态变量进行判断，后台数据库是否扫描完成
		if(!SplashActivity.isScanDone){
			// The thread starts before the dialog exists, yet its message is handled on the main
			// thread only after onCreate returns, so progressDialog is assigned by the time it is
			// dismissed.
			waitDatabaseInitDone();
			showProgressDialog();
		}
		setScreanWidthAndHeight();
	}
	private void setScreanWidthAndHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}
	public void print(String str){
		 Log.d("tester", "str      +       : "+str);
	}
	/**
	 * 静态变量
	 *几个类别中  文件和文件夹的个数
	 */
	public static int musicCount ;
	/**
	 * Counts are ints and total lengths are longs; all are public static, so they outlive this
	 * activity instance.
	 */
	public static int movieCount ;
	public static int apkCount ; 
	public static int imageCount ; 
	
	public static long musicCountLength;
	public static long movieCountLength;
	public static long apkCountLength;
	public static long imageCountLength;
	
	/**
	 * 在后台线程等待数据库扫描完成，然后通知handler
	 */
	private void waitDatabaseInitDone() {
   		// The loop polls SplashActivity.isScanDone every 100 ms; an interrupt is printed and the
   		// loop goes on, so the thread ends only once the flag is true.
   		new Thread(new Runnable() {
			
			@Override
			public void run() {
				while(!SplashActivity.isScanDone){
					try {
						   Thread.sleep(100);
					} catch (InterruptedException e) {
					      e.printStackTrace();
					}
				}
				// mHandler was created on the main thread, so this posts from the worker back to
				// the UI thread.
				mHandler.sendEmptyMessage(MSG_DATABASE_DONE);
			}
		}).start();
	}
	/**
	 * 更新UI前，停掉进度条
	 * 数据库以及数据扫描结束后，handler通知，停掉progressdialog
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// Messages arrive here from the scan thread and from any code that gets this handler
			// through getHandler.
			switch (msg.what) {
			case NOTILE:
				title.setVisibility(View.GONE);
				break;
			case SHOWTILE:
				title.setVisibility(View.VISIBLE);
				break;
			case FINISH:
				MainActivity.this.finish();
				break;			
			case MSG_DATABASE_DONE:
				// Only MSG_DATABASE_DONE dismisses the dialog; it cannot be cancelled any other
				// way.
				progressDialog.dismiss();
				reSetSmallData();
				// Before the pager's first layout there is no SortedFragment yet; it shows the
				// counts itself when its view is created.
				SortedFragment fragment = (SortedFragment) adapt.getsortedFragment();
				if (fragment == null) break;
				Handler handler = fragment.getHanlder();
				handler.sendEmptyMessage(MSG_MAIN_UPDATA_UI);
				break;
			case MSG_SETTING_CHANGGE_FROM_SORT:
				//用户在sorted界面的setting界面发生操作回来了，我们就要更新界面
				SortedFragment sfragment = (SortedFragment) adapt.getsortedFragment();
				// Converts the sorted page's setting change into MSG_SETTING_CHANGGE on that
				// fragment's own handler.
				Handler shandler = sfragment.getHanlder();
				shandler.sendEmptyMessage(MSG_SETTING_CHANGGE);
				break;
			case MSG_SETTING_CHANGGE_FROM_STORAGE:
				// Does the same for the storage page.
				StorageFragment stragment = (StorageFragment) adapt.getstorageFragment();
				Handler sHandler = stragment.getHanlder();
				sHandler.sendEmptyMessage(MSG_SETTING_CHANGGE);
				break;
			default:
				break;
			}
			
		}
	};
	/**
	 * 数据库扫描结束后，为文件的各个类,重新赋数据
	 */
	private void reSetSmallData() {
			// Each missing key reads as 0, so a fresh install shows zero counts and lengths.
			SharedPreferences spf = getApplicationContext().getSharedPreferences("count", MODE_PRIVATE);
			musicCountLength = spf.getLong("musicCountLength", 0);
			movieCountLength = spf.getLong("movieCountLength", 0);
			apkCountLength = spf.getLong("apkCountLength", 0);
			imageCountLength = spf.getLong("imageCountLength", 0);
			
			musicCount = spf.getInt("musicCount", 0);
			movieCount = spf.getInt("movieCount", 0);
			apkCount = spf.getInt("apkCount", 0); 
			imageCount = spf.getInt("imageCount", 0); 
			Log.d("share", "init data base  editor read .......... : "+musicCount);
	   }
	private void initEvents() {
		// The adapter uses the support fragment manager, which also owns the pages this activity
		// later fetches through getsortedFragment and getstorageFragment.
		adapt = new FileBroPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapt);
		viewPager.setOnPageChangeListener(this);
		sortedLayoutBut.setOnClickListener(this);
		storageLayoutBut.setOnClickListener(this);
		
	}
	/**
	 * Fragments use this to post title, finish and setting-change codes back to the activity.
	 */
	public Handler getHandler(){
		return mHandler;
	}
	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.pager);
		topWidget = (TopWidget) findViewById(R.id.main_topwidget);
		title = (LinearLayout) findViewById(R.id.title);
		sortedLayoutBut = (LinearLayout) findViewById(R.id.sorted_button);
		storageLayoutBut = (LinearLayout) findViewById(R.id.storage_button);
		sortedButText = (TextView) findViewById(R.id.sorted_button_text);
		storageButText = (TextView) findViewById(R.id.storage_button_text);
  }
	public SharedPreferences getPreferences() {
		return preferences;
	}
	@Override
	protected void onResume() {
		savaInfoAtSmall();
		reSetSmallData();

	     super.onResume();
	}
	/**
	 * 保存各个类别的信息，值为0的项不写入
	 */
	private void savaInfoAtSmall() {
		Log.d("tester", "sorted   editor put .......null : "+musicCount);
		   SharedPreferences spf = getApplicationContext().getSharedPreferences("count", MODE_PRIVATE);
		   SharedPreferences.Editor editor = spf.edit();
		   // A zero value is skipped rather than written, so it never overwrites a stored value.
		   // For example, if musicCount is 0 in memory and 12 is stored, the reSetSmallData call
		   // that follows in onResume sets musicCount back to 12.
		   if( musicCountLength != 0)editor.putLong("musicCountLength", musicCountLength);
		   if( movieCountLength != 0)editor.putLong("movieCountLength", movieCountLength);
		   if(apkCountLength != 0)editor.putLong("apkCountLength", apkCountLength);
		   if(imageCountLength != 0)editor.putLong("imageCountLength", imageCountLength);
		   
		   if(  musicCount !=0) editor.putInt("musicCount",  musicCount );
		   if(  movieCount !=0) editor.putInt("movieCount",  movieCount );
		   if(   apkCount !=0)  editor.putInt("apkCount",    apkCount );
		   if( imageCount !=0)  editor.putInt("imageCount",  imageCount );
		   
		   Log.d("tester", "sorted   editor put musicCount : "+musicCount);
		   // commit writes synchronously, so reSetSmallData, which runs right after in onResume,
		   // reads these values.
		   editor.commit();
	}
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	
	/**
	 * This writes to the "auto" file, not to "count", so the movieCount of 100 stored here is
	 * never read by reSetSmallData.
	 */
	private void savaData() {
		editor = preferences.edit();
		editor.putBoolean(VALUE_ISFIRST_START, false);
		editor.putInt("movieCount", 100);
		editor.commit();
	}
	private void initData() {
		
		setUser(BmobUser.getCurrentUser(getApplicationContext()));
		preferences = getSharedPreferences("auto", MODE_PRIVATE);
		// The flag is read before savaData stores false. The first launch therefore sees true and
		// every later launch sees false.
		isFirstStart = preferences.getBoolean(VALUE_ISFIRST_START, true);
		savaData();
	}
	   public BmobUser getBmobUser() {
		        return user;
	   }
       public void setUser(BmobUser user) {
		      this.user = user;
       }
	
	@Override
	public void onClick(View v) {
		// The active tab's text is drawn at alpha 1.0 and the other at 0.6; onPageSelected applies
		// the same pair on a swipe.
		switch (v.getId()) {
		case R.id.sorted_button:
				viewPager.setCurrentItem(FileBroPagerAdapter.SORTED_FRAGMENT);
				sortedButText.setAlpha(1.0f);
				storageButText.setAlpha(0.6f);
			break;
		case R.id.storage_button:		
			viewPager.setCurrentItem(FileBroPagerAdapter.STORAGE_FRAGMENT);
			sortedButText.setAlpha(0.6f);
			storageButText.setAlpha(1.0f);
			break;
		}
	}
	/**
	 * Both empty callbacks are required by ViewPager.OnPageChangeListener.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	public boolean isFirstStart() {
		return isFirstStart;
	}
	public void setFirstStart(boolean isFirstStart) {
		this.isFirstStart = isFirstStart;
	}
	@Override
	public void onPageSelected(int pos) {
		// Any position other than SORTED_FRAGMENT is treated as the storage page.
		if(pos == FileBroPagerAdapter.SORTED_FRAGMENT){
			 sortedButText.setAlpha(1.0f);
			 storageButText.setAlpha(0.6f);
			 topWidget.setAddress(TopWidget.ADDRESS_FIRST);
		}else{
			sortedButText.setAlpha(0.6f);
			storageButText.setAlpha(1.0f);
			topWidget.setAddress(TopWidget.ADDRESS_SECOND);
		}
	}
	/**
	 * The only code this file sends through it is 1, when back closes the drawer.
	 */
	public interface  OnMsgGetListener {
		void getMsg(int msg);
	}
	public void setOnMsgGetListener(OnMsgGetListener onMsgGetListener){
		this.onMsgGetListener = onMsgGetListener;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//当返回键，按下时
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// With the drawer open, back notifies the listener, closes the drawer and is consumed,
			// so the pages never see it.
			if(drawerLayout.isDrawerOpen(view)){
			    	onMsgGetListener.getMsg(1);
			    	drawerLayout.closeDrawer(view);
				return true;
			}else{
				// With the drawer closed, the back key goes to the current page's handler as
				// BACK_FROM_UESR.
				switch (viewPager.getCurrentItem()) {
				case FileBroPagerAdapter.SORTED_FRAGMENT:
					SortedFragment fragment = (SortedFragment) adapt.getsortedFragment();
					Handler handler = fragment.getHanlder();
				    handler.sendEmptyMessage(BACK_FROM_UESR);
					// Page 0 returns false and leaves the key unconsumed, while page 1 falls
					// through to the final return, which consumes the back key.
					return false;
				case FileBroPagerAdapter.STORAGE_FRAGMENT:
					StorageFragment storageFragment = (StorageFragment) adapt.getstorageFragment();
					Handler storageHandler = storageFragment.getHanlder();
					storageHandler.sendEmptyMessage(BACK_FROM_UESR);
				default:
					break;
				}
			}
		}
		// Other keys, such as volume, go on to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	/**
	 * 显示后台数据库扫描的进度条
	 */
	private  void showProgressDialog() {
	   // The dialog cannot be cancelled, so back does not remove it during the scan.
	   progressDialog = new ProgressDialog(this);
	   progressDialog.setMessage("扫描手机文件，请等待..");
	   progressDialog.setCancelable(false);
	   progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	   progressDialog.show();
	}
}
