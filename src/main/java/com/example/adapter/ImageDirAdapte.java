/*
 * Lists directories, and each row shows the folder name, its file count and a cover thumbnail
 * taken from its first image file. bindView picks the cover, then either draws the bitmap cached
 * for that position or starts MyAsyncTask. The task decodes the cover through CompressImg and, on
 * completion, caches it and calls cacheManager. cacheManager tracks cached positions in a deque
 * and evicts one once more than MAX_CACHE_NUM are held, using recordPosition, the last finished
 * position, to choose which end.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.aaafilebroswer.R;
import com.example.tool.CompressImg;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageDirAdapte extends BaseAdapter {

	private Context context;
	private File[] files;

	private HashMap<Integer, Bitmap> bitmapCaches;//缓存bitmap
	private ArrayDeque<Integer> cacheManagerList;//用于管理缓存的数量
	/**
	 * Views of the row being bound. Each bindView call overwrites them, so they hold nothing for a
	 * row between binds.
	 */
	ImageView imageView;
	TextView pathTextView;
	TextView fileNum;
	LayoutInflater inflater ;
	/**
	 * Started tasks in start order. Finished ones stay until creatTask pushes them out.
	 */
	ArrayList<MyAsyncTask> taskList ;
	
	private final int MAX_CACHE_NUM = 30;
	private final int MAX_TASK_NUM = 10;
	/**
	 * Position of the last finished load; cacheManager compares each new one against it.
	 */
	private int recordPosition = 0;
	
	public ImageDirAdapte(Context context, File[] files) {
		super();
		this.context = context;
		this.files = files;
		init();
	}
	

	public void recycleAll() {
		for (int i : bitmapCaches.keySet()) {
			Bitmap bitmap = bitmapCaches.get(i);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}
	
	
	private void init( ) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bitmapCaches = new HashMap<Integer, Bitmap>();
		cacheManagerList = new ArrayDeque<Integer>();
		taskList = new ArrayList<MyAsyncTask>();
	}

	//*************************异步加载图片*****************************************
	class MyAsyncTask extends AsyncTask<Integer, Integer, Boolean> {
		private Bitmap mBitmap;
		private File file;
		private ImageView mImageView;
		private  int position;
		
		CompressImg compressImg;
		public MyAsyncTask(ImageView imageView, File file) {
			this.mImageView = imageView;
			this.file = file;
			compressImg = new CompressImg();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			// The position comes through execute rather than the constructor, and onPostExecute
			// reads the same field after the background step.
			position = params[0];
			mBitmap = new CompressImg().pressBitmap(file.getAbsolutePath(), 200);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				bitmapCaches.put(position, mBitmap);
				// The row may have been rebound to another directory meanwhile.
				if (mImageView.getTag().equals(position)) {
					mImageView.setImageBitmap(mBitmap);
				}
				cacheManager(position);
			}
			super.onPostExecute(result);
		}
	}
	
	
	private void cacheManager(int position) {
		int newPosition = position;
		int removePosition = -1;
		//将最新访问的addLast(),访问老图片的addFirst加到队列里面
		if (newPosition > recordPosition) {
			cacheManagerList.addLast(newPosition);
		} else {
			cacheManagerList.addFirst(newPosition);
		}
		Log.d("yawei", " image dir cacheManager new add position  ........"+ newPosition);
		Log.d("yawei", " image dir cacheManager   recordPosition  ........"+ recordPosition);
		//根据缓存数量和位置差值决定是否清除多余的缓存
		int absDiffer = Math.abs(newPosition - recordPosition);
		// Unlike the grid adapter, the deque is not sorted, so its ends hold insertion order. With
		// recordPosition 40 and 31 entries, finishing 41 adds it at the back and drops the front
		// entry. Finishing 45 drops nothing, so the deque keeps growing until a step of 1 or of at
		// least 30 comes.
		if ( cacheManagerList.size() > MAX_CACHE_NUM
				&& (absDiffer == 1 || absDiffer >= MAX_CACHE_NUM)	) {
			if (newPosition > recordPosition) {
				removePosition = cacheManagerList.removeFirst();
			}else {
				removePosition = cacheManagerList.removeLast();
			}
		}
		//更新上一次访问数值
		recordPosition = position;
		
		// Position 0 can be evicted here, since the test is >= 0.
		if (removePosition >= 0) {
			Bitmap bitmap = bitmapCaches.get(removePosition);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();				
			}
			bitmapCaches.remove(removePosition);
		}
	}
	
	@Override
	public int getCount() {
		// One row for each entry of the array given to the constructor.
		return files.length;
	}

	@Override
	public Object getItem(int position) {
		// Rows are addressed by position only; there is no item object or stable id.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row view is reused, and bindView resets its tag and texts.
		if (convertView == null ) { 
			convertView = inflater.inflate(R.layout.image_dir_list_item, null);
		}
		bindView(position,convertView);

		return convertView;
	}

	private void bindView(int position , View view) {
		imageView = (ImageView) view.findViewById(R.id.list_item_icon);
		pathTextView = (TextView) view.findViewById(R.id.list_item_path);
		fileNum = (TextView) view.findViewById(R.id.list_item_lastTime);
		// A cover task paints the row only while it still shows this position.
		imageView.setTag(position);
		File file = files[position];
		// A folder that is gone or unreadable lists as null, and shows as empty.
		File[] dirFiles = file.listFiles();
		if (dirFiles == null) {
			dirFiles = new File[0];
		}
		int length = dirFiles.length;
		File frontImage = null;
		// The cover is the first path ending in jpg, png or jpeg, or the last file if none
		// matches. The count shown is every file of the directory.
		if (dirFiles.length > 0) {
			// 找到第一张图片作为封面
			for (int i = 0; i < dirFiles.length; i++) {
				frontImage = dirFiles[i];
				String frontImageParh = frontImage.getAbsolutePath();
				if (frontImageParh.endsWith("jpg") || frontImageParh.endsWith("png") || frontImageParh.endsWith("jpeg")) {
					break;
				}
			}
		}
		
		// A cached cover is drawn at once. A directory with no files starts no task.
		if (bitmapCaches .containsKey(position)) {
			imageView.setImageBitmap(bitmapCaches.get(position));
		} else {
			if (frontImage != null) {
			creatTask(imageView, frontImage , position);
			}
		}
		pathTextView.setText(file.getName());
		fileNum.setText("filesNumBer : " + length);
	}

	
	private void creatTask(ImageView imageView, File frontImage , int position) {
		// With 11 or more tasks listed, the oldest is cancelled (interrupted if running) and
		// removed, so the list holds at most 11 after the add.
		if (taskList.size() > MAX_TASK_NUM) {
			MyAsyncTask task = taskList.get(0);
			if (task != null && !task.isCancelled()) {
				task.cancel(true);
			}
			taskList.remove(0);
		}
		if (taskList.size() <= MAX_TASK_NUM) {
			MyAsyncTask asyncTask = new MyAsyncTask(imageView, frontImage);
			asyncTask.execute(position);
			taskList .add(asyncTask);
		}
		
	}
}
