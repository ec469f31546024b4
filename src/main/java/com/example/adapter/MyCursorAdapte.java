/*
 * Binds rows of a database cursor, whose columns name, lastModified, type, path and _id describe
 * files, into the list-row layout, with checkbox state kept per row position. bindView picks an
 * icon from the type column. For image and movie rows it calls createTask or createMoiveTask,
 * which reuse a bitmap from the _id-keyed cache or start a background load. MyAsyncTask decodes a
 * downsampled image and LoadMovieTask grabs a video frame; each caches its result by _id and
 * paints it only if the row's tag still equals that _id. notifyDataChange toggles checkboxes and
 * clears all checks, getHasCheckedID turns checked positions into _id values, and recycleAll frees
 * the cache.
 */
package com.example.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.aaafilebroswer.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MyCursorAdapte extends BaseCursorAdapter {
	Context context;
	LayoutInflater inflater;
	SimpleDateFormat dateFormat;
	/**
	 * Thumbnails keyed by the row's _id, shared by image and movie loads.
	 */
	private HashMap<Integer,Bitmap>bitmapCache;
	/**
	 * Started loads per kind, oldest first; createTask and createMoiveTask each trim their own
	 * list.
	 */
	private ArrayList<MyAsyncTask>taskList;
	private ArrayList<LoadMovieTask>taskMovieList;
	/**
	 * Checked state keyed by cursor position 0..count-1.
	 */
	private Map<Integer,Boolean> isCheckedMap;
	private Cursor cursor;
	private boolean showCheckBox;
	

	private void initCheckBox(boolean b){
		// Writes b for every row of the stored cursor; keys beyond its count, if any, are left as
		// they are.
		for (int i = 0; i < cursor.getCount(); i++) {
			isCheckedMap.put(i, b);
		}
	}
	
	/**
	 * autoRequery goes to the base class; the cursor is also kept here for initCheckBox and
	 * getHasCheckedID.
	 */
	public MyCursorAdapte(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		this.context =context;
		this.cursor=c;
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dateFormat = new SimpleDateFormat("yyyy-MM-dd:HH-mm");
		bitmapCache= new HashMap<Integer, Bitmap>();
		taskList= new ArrayList<MyCursorAdapte.MyAsyncTask>();
		taskMovieList = new ArrayList<MyCursorAdapte.LoadMovieTask>();
		isCheckedMap = new HashMap<Integer, Boolean>();
		initCheckBox(false);
	}

	@Override
	public void bindView(View view, Context arg1, Cursor cursor,final int position) {
		ImageView imageView;
		TextView textViewName, textViewLast;
		CheckBox box;
		imageView= (ImageView) view.findViewById(R.id.list_item_icon);
		textViewName=(TextView) view.findViewById(R.id.list_item_path);
		textViewLast= (TextView) view.findViewById(R.id.list_item_lastTime);
		box= (CheckBox) view.findViewById(R.id.list_item_checkbox);
		box.setVisibility(showCheckBox?View.VISIBLE:View.GONE);
		// The listener is swapped before setChecked, so the restored state goes back to this
		// position and not to the row this view showed before.
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				isCheckedMap.put(position, isChecked);
			}
		});
		box.setChecked(isCheckedMap.get(position));
		
		String fileName=cursor.getString(cursor.getColumnIndex("name"));
		textViewName.setText(fileName);
		String lastModified = cursor.getString(cursor.getColumnIndex("lastModified"));
		// The column is read as text and parsed as epoch milliseconds; a null or non-numeric value
		// makes Long.valueOf throw NumberFormatException.
		String lastTime = dateFormat.format(new Date(Long.valueOf(lastModified)));
		textViewLast.setText(lastTime);
		
		String type=cursor.getString(cursor.getColumnIndex("type"));
		String fileAbsPAth= cursor.getString(cursor.getColumnIndex("path"));
		int id = cursor.getInt(cursor.getColumnIndex("_id"));
		// A thumbnail task paints the row only while it still shows this _id.
		imageView.setTag(id);
		// A null type falls through to the unknown icon; apk and down rows share the Android icon.
		if (type != null&&(type.equals("apk"))) {
			imageView.setImageResource(R.drawable.icon_android);
		}else if(type != null&&(type.equals("document"))) {
			// The icon follows the name ending: doc, docx and docm give Word, xls, xlsx and xlsm
			// give Excel, anything else the text icon.
			if (fileName.endsWith("doc")||fileName.endsWith("docx")||fileName.endsWith("docm")) {
				imageView.setImageResource(R.drawable.icon_word);
			}else if(fileName.endsWith("xls")||fileName.endsWith("xlsx")||fileName.endsWith("xlsm")) {
				imageView.setImageResource(R.drawable.icon_excel);
			}
			else{
				imageView.setImageResource(R.drawable.icon_txt);
			}
		}else if(type != null&&(type.equals("movie"))) {
			createMoiveTask(imageView,id,fileAbsPAth);
		}else if(type != null&&(type.equals("music"))) {
			imageView.setImageResource(R.drawable.icon_music);
		}else if(type != null&&(type.equals("down"))) {
			imageView.setImageResource(R.drawable.icon_android);
		}else if(type != null&&(type.equals("image"))) {
			createTask(imageView,id,fileAbsPAth);
		}else{
			imageView.setImageResource(R.drawable.icon_unknow);
		}
	}
	
	public ArrayList<Integer> getHasCheckedID(){
		ArrayList<Integer> checkedID= new ArrayList<Integer>();
		for (int i=0;i<isCheckedMap.size();i++) {
			Log.d("devlog" ,"adapter  getHasCheckedFiles"+isCheckedMap.size());
			// For each checked index the shared cursor is moved to that row to read its _id, so
			// the cursor is left on the last checked row; ids come back in row order.
			if(isCheckedMap.get(i)&&cursor.moveToPosition(i)){
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				checkedID.add(id);
				Log.d("devlog" ,"MycursorAdapter checkedID ID = "+id);
			}
		}
		return checkedID;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent,
			int position) {
		// Inflated without a parent; the ViewGroup argument is not used.
		View view = inflater.inflate(R.layout.list_item, null);
		return view;
	}

	
	public void notifyDataChange(boolean b) {
		showCheckBox = b;
		// Every row is unchecked whenever checkbox mode changes, in either direction.
		initCheckBox(false);
		notifyDataSetChanged();
	}
	private void createTask(ImageView imageView,int id,String fileAbsPAth){
		// A cache hit paints at once; otherwise the view keeps whatever image it last showed until
		// the load finishes.
		if (bitmapCache.size()>0 && bitmapCache.containsKey(id)) {
			imageView.setImageBitmap(bitmapCache.get(id));
		}else{
			// keep at most a few pending loads, cancelling the oldest
			if (taskList.size()>12) {
				MyAsyncTask m = taskList.get(0);
				if (m!=null&&!m.isCancelled()) {
					m.cancel(true);
				}
				taskList.remove(0);
			}
			MyAsyncTask asyncTask = new MyAsyncTask(imageView, id);
			asyncTask.execute(fileAbsPAth);
			taskList.add(asyncTask);
		}
	}
	
	public boolean isShowCheckBox(){
		return this.showCheckBox;
	}
	
	private void createMoiveTask(ImageView imageView,int id,String fileAbsPAth) {
		if (bitmapCache.size()>0 && bitmapCache.containsKey(id)) {
			imageView.setImageBitmap(bitmapCache.get(id));
		}else{
			// Same trimming as createTask but on its own list, so image and movie loads are
			// limited separately.
			if (taskMovieList.size()>12) {
				LoadMovieTask m = taskMovieList.get(0);
				if (m!=null&&!m.isCancelled()) {
					m.cancel(true);
				}
				taskMovieList.remove(0);
			}
			LoadMovieTask asyncTask = new LoadMovieTask(imageView, id);
			asyncTask.execute(fileAbsPAth);
			taskMovieList.add(asyncTask);
		}
	}
	
	class LoadMovieTask extends AsyncTask<String, Integer, Boolean>{
		ImageView imageView;
		Bitmap bitmap;
		private int id;
		
		public LoadMovieTask(ImageView imageView, int id) {
			super();
			this.imageView = imageView;
			this.id = id;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			try {
				File file= new File(params[0]);
				mmr.setDataSource(file.getAbsolutePath());
				// The time argument is in microseconds, so a frame near the start of the video is
				// taken.
				bitmap= mmr.getFrameAtTime(10);
			} catch (Exception e) {
				// Any failure, such as an unreadable file, leads to the unknown icon in
				// onPostExecute if the row still shows this id.
				return false;
			} finally {
				// The retriever holds native resources until it is released.
				try {
					mmr.release();
				} catch (Exception e) {
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A row rebound to another file meanwhile is left alone.
			if(result){
				bitmapCache.put(id, bitmap);
				// The tag is the Integer set in bindView, so equals compares it with the boxed id.
				if(imageView.getTag().equals(id)){
					imageView.setImageBitmap(bitmap);
				}
			}else if(imageView.getTag().equals(id)){
				imageView.setImageResource(R.drawable.icon_unknow);
			}
			super.onPostExecute(result);
		}
		
	}
	
	 class MyAsyncTask extends AsyncTask<String ,Integer, Boolean> {
		private Bitmap mBitmap;
		private ImageView mImageView;
		private int id;
		private String absPath;

		public MyAsyncTask(ImageView imageView, int id) {
			this.mImageView = imageView;
			this.id=id;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			absPath=params[0];
			File file =new File(absPath);
			double length = file.length()/(1024.0*1024);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// downsample in proportion to the file size in megabytes
			options.inSampleSize = (int) (40 * length);
			mBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			// Always reports success; an undecodable file shows null but is not cached, so a later
			// bind tries again.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				if(mBitmap!=null){
					bitmapCache.put(id, mBitmap);
				}
				// The row may have been rebound to another file meanwhile.
				if(mImageView.getTag().equals(id)){
					mImageView.setImageBitmap(mBitmap);
				}
			}
			super.onPostExecute(result);
		}
	}
	 
	/**
	 * Bitmaps are recycled and bitmapCache is emptied, so createTask and createMoiveTask load a
	 * rebound row again.
	 */
	public void recycleAll(){
		Bitmap bitmap;
		for (Integer id : bitmapCache.keySet()) {
			bitmap = bitmapCache.get(id);
			if (bitmap!=null&&!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		// Clearing after recycling means a later bind cannot take a recycled bitmap from the
		// cache.
		bitmapCache.clear();
	}
}
