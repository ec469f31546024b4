/*
 * Binds cursor rows to grid cells that each show a check box and a thumbnail. Thumbnails are
 * decoded off the UI thread by LoadBitmapTask through CompressImg and cached by cursor position.
 * bindView fills the check box from isCheckedMap and then either draws a cached bitmap or starts a
 * task through creatTask. Each finished task stores its bitmap and calls cacheManager, which may
 * evict and recycle one bitmap once more than MAX_CACHE_NUM positions are tracked. recordPosition
 * is shared by bindImageView and cacheManager, and getHasCheckedID turns checked positions into
 * _id values.
 */
package com.example.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.example.aaafilebroswer.R;
import com.example.main.MainActivity;
import com.example.tool.CompressImg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class GridViewAdapter extends CursorAdapter {

	private LayoutInflater layoutInflater;
	private Context context;
	private Cursor cursor;
	private boolean showCheckBox;

	private Map<Integer, Bitmap> bitmapCaches;// 缓存bitmap
	private LinkedList<Integer> cacheManagerList;// 用于管理缓存的数量
	private LinkedList<LoadBitmapTask> taskList;// 装载异步任务
	/**
	 * Check flag per cursor position. initCheckBox fills keys 0 to count-1, and bindCheckBox and
	 * getHasCheckedID rely on that.
	 */
	private Map<Integer, Boolean> isCheckedMap;

	private final int MAX_CACHE_NUM = 42;// 最大缓存数目
	private final int MAX_TASK_NUM = 18;// 最大任务数目
	/**
	 * Lets the first uncached bind after construction, notifyDataChange or recycleAll start a load
	 * for any position, position 0 included.
	 */
	boolean isFirst;
	
	/**
	 * A message sent here toggles the check flag of the position in arg1, so that flag must
	 * already be in the map.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (isCheckedMap.get(msg.arg1)) {
				isCheckedMap.put(msg.arg1, false);
			} else {
				isCheckedMap.put(msg.arg1, true);
			}
		};
	};

	public GridViewAdapter(Context context, Cursor cursor, boolean autoRequery) {
		super(context, cursor, autoRequery);
		// Set before initView. bindImageView and cacheManager compare positions against it, and -1
		// is below every position.
		recordPosition = -1;
		this.context = context;
		this.cursor = cursor;
		initView();
	}

	public boolean isShowCheckBox() {
		return showCheckBox;
	}

	public void setShowCheckBox(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}

	private void initView() {
		layoutInflater = LayoutInflater.from(context);
		bitmapCaches = new HashMap<Integer, Bitmap>();
		taskList = new LinkedList<LoadBitmapTask>();
		isCheckedMap = new HashMap<Integer, Boolean>();
		cacheManagerList = new LinkedList<Integer>();
		isFirst = true;
		initCheckBox(false);
	}

	private void initCheckBox(boolean isAllChecked) {
		// Counts the rows of the cursor held since construction, so the keys run from 0 to
		// count-1.
		for (int i = 0; i < cursor.getCount(); i++) {
			isCheckedMap.put(i, isAllChecked);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflated without a parent; bindView does all the per-row work.
		View view = layoutInflater.inflate(R.layout.grid_view_item, null);

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ImageView imageView = (ImageView) view
				.findViewById(R.id.grid_item_imageview);
		CheckBox box = (CheckBox) view.findViewById(R.id.grid_item_checkbox);

		// The position the cursor was moved to for this bind is the key for both the check flag
		// and the bitmap cache.
		int position = cursor.getPosition();
		bindCheckBox(box, cursor, position);
		bindImageView(imageView, cursor, position);

	}
	private int recordPosition ;
	private void bindImageView(ImageView imageView, Cursor cursor, int position) {
		// A load task paints the cell only while it still shows this position.
		imageView.setTag(position);
		if (bitmapCaches.containsKey(position)) {
			loadBitmapToImageView(imageView, bitmapCaches.get(position));
			
		} else {
			// Position 0 starts a load only on the first uncached bind or when recordPosition is 5
			// or 2, while any other position always does. Otherwise position 0's cell keeps the
			// image it already had.
			if ((isFirst) ||  (position == 0 &&(recordPosition == 5||  recordPosition == 2)) || (position !=0)) {
				isFirst = false;
				Log.d("yawei", "bindImageView  position " + position);
				imageView.setImageResource(R.drawable.loading);
				creatTask(imageView, cursor, position);
			
			}}
		
	}

	private void loadBitmapToImageView(ImageView imageView, Bitmap bitmap) {
		try {
			imageView.setImageBitmap(bitmap);
		} catch (Exception e) {
			imageView.setImageResource(R.drawable.loading);
		}
	}

	private void bindCheckBox(CheckBox box, Cursor cursor, int position) {
		box.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
		final int po = position;
		// The listener is replaced before setChecked, so the call below writes this position's own
		// flag back instead of changing the row the cell showed before.
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isCheckedMap.put(po, isChecked);
			}
		});
		box.setChecked(isCheckedMap.get(position));
	}

	/**
	 * Records a newly cached position, evicts one bitmap at an end of the range once more than
	 * MAX_CACHE_NUM are held, and may move recordPosition.
	 */
	private synchronized void cacheManager(int position) {
		int newPosition = position;
		int removePosition = -1;

		if (newPosition >= recordPosition) {
			cacheManagerList.addLast(newPosition);
		} else {
			cacheManagerList.addFirst(newPosition);
		}
		Log.d("yawei", " image dir cacheManager new add position  ........"
				+ newPosition);

		// After sorting, the list is ascending, so removeFirst drops the lowest position and
		// removeLast the highest, whichever end the new one was added to.
		Collections.sort(cacheManagerList);

		if (cacheManagerList.size() > MAX_CACHE_NUM) {
			int absDiffer = Math.abs(newPosition - recordPosition);
			// Eviction happens only for a small step or for a jump of at least MAX_CACHE_NUM. With
			// recordPosition 30 and 43 entries, finishing 33 gives a difference of 3, so the
			// lowest position is dropped; finishing 36 drops nothing.
			if (absDiffer <= 3 || absDiffer >= MAX_CACHE_NUM) {
				if (newPosition > recordPosition) {
					removePosition = cacheManagerList.removeFirst();
				} else {
					removePosition = cacheManagerList.removeLast();
				}
			}
		}

		// recordPosition moves down only to a multiple of 3, and up only to a position one below a
		// multiple of 3. With recordPosition 30, position 33 sets it to 33 and position 26 sets it
		// to 26.
		if ((newPosition % 3 == 0) && newPosition > recordPosition) {
			recordPosition = newPosition;
			Log.d("yawei", " image dir recordPosition  change " + recordPosition);
		}
			
		if (((newPosition + 1) % 3 == 0) && newPosition < recordPosition) {
			recordPosition = newPosition;
			Log.d("yawei", " image dir recordPosition change " + recordPosition);
		}

		// A removed position 0 leaves the list but keeps its bitmap in the map.
		if (removePosition > 0) {
			Bitmap bitmap = bitmapCaches.get(removePosition);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				Log.d("yawei",
						"cacheManager remove position    ................. ........"
								+ removePosition);
			}
			bitmapCaches.remove(removePosition);
		}
	}

	// //*************************异步加载图片*****************************************
	class LoadBitmapTask extends AsyncTask<String, Integer, Bitmap> {
		private ImageView mImageView;
		private String absPath;
		/**
		 * The position the cell was bound to when the task started, compared with the cell's tag
		 * on completion.
		 */
		private int position;

		private Bitmap mBitmap;

		public LoadBitmapTask(ImageView imageView, String absPath, int position) {

			this.mImageView = imageView;
			this.absPath = absPath;
			this.position = position;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// The path was read on the UI thread, so the worker never moves the shared cursor.
			// Integer division. A screenWidth of 1080 gives a 360 px target.
			int screanWid = MainActivity.screenWidth / 3;
			CompressImg img = new CompressImg();
			mBitmap = img.pressBitmap(absPath, screanWid);
			return mBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			if (result != null) {
				Log.d("yawei", "Bitmap done , will set imageview position "
						+ position);
				// Stored before the tag check, so a bitmap whose cell has moved on still serves
				// the next bind of that position.
				bitmapCaches.put(position, mBitmap);
				// The cell may have been rebound to another position meanwhile.
				if (mImageView.getTag().equals(position)) {
					loadBitmapToImageView(mImageView, mBitmap);
				}
				cacheManager(position);
			}
			super.onPostExecute(result);
		}
	}

	private void creatTask(ImageView imageView, Cursor cursor, int position) {
		// Finished tasks stay in taskList. Once it holds 19, the oldest is cancelled (interrupted
		// if running) and dropped before the new one is added, so the list stays at 19.
		if (taskList.size() > MAX_TASK_NUM) {
			LoadBitmapTask task = taskList.get(0);
			if (task != null && !task.isCancelled()) {
				task.cancel(true);
			}
			taskList.remove(0);
		}
		if (taskList.size() <= MAX_TASK_NUM) {
			LoadBitmapTask task = new LoadBitmapTask(imageView,
					cursor.getString(cursor.getColumnIndex("path")), position);
			task.execute();
			taskList.add(task);
		}

	}

	/**
	 * Call after the cursor content or the check mode changes: every flag becomes false, and the
	 * next uncached bind may load position 0.
	 */
	public void notifyDataChange(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
		isFirst =true;
		initCheckBox(false);
		notifyDataSetChanged();
	}

	/**
	 * Empties the map and re-arms isFirst, so a rebind loads each position again, position 0
	 * included, and never shows a recycled bitmap.
	 */
	public void recycleAll() {
		for (int i : bitmapCaches.keySet()) {
			Bitmap bitmap = bitmapCaches.get(i);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		bitmapCaches.clear();
		isFirst = true;
	}

	public ArrayList<Integer> getHasCheckedID() {
		ArrayList<Integer> checkedID = new ArrayList<Integer>();
		// Keys run from 0 to count-1, so indexing by i visits every row. Moving the held cursor
		// changes its position for later readers.
		for (int i = 0; i < isCheckedMap.size(); i++) {
			boolean isChecked = isCheckedMap.get(i);
			if (isChecked) {
				if (cursor.moveToPosition(i)) {
					int id = cursor.getInt(cursor.getColumnIndex("_id"));
					checkedID.add(id);
				}

			}
		}
		return checkedID;
	}

	/**
	 * Exposes the toggle handler so other code can send position messages to it.
	 */
	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

}
