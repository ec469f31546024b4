/*
 * Binds cursor rows to grid cells with a check box and a thumbnail, keying bitmaps by row _id and
 * check flags by position. bindView restores the check box, then createTask draws a cached bitmap
 * or starts MyAsyncTask to decode a reduced copy. managerCache keeps cCache as a window of
 * recently bound ids, and any cached bitmap whose id leaves that window is removed and recycled.
 * imageViewMap links each drawn bitmap to its view, so that view is blanked before the grid is
 * rebound. getHasCheckedID maps checked positions back to _id values.
 */
package com.example.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.example.aaafilebroswer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GridViewCursorAdapte extends BaseCursorAdapter{
	
	private LayoutInflater inflater;
	
	private Map<Integer,Bitmap> bitmapCache;
	private ArrayList<MyAsyncTask> taskList ;
	private Map<Integer,Boolean> isCheckedMap;
	private boolean showCheckBox;
	/**
	 * Ids in bind order, with new ids added at the end in the scroll direction. Bitmaps whose ids
	 * are not in it are evicted.
	 */
	private List<Integer> cCache;
	private Cursor cursor;
	public GridViewCursorAdapte(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		this.cursor = c;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.bitmapCache =Collections.synchronizedMap(new HashMap<Integer,Bitmap>());
		this.taskList = new ArrayList<GridViewCursorAdapte.MyAsyncTask>();
		this.isCheckedMap = new HashMap<Integer, Boolean>();
		this.cCache = Collections.synchronizedList(new ArrayList<Integer>());
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor,int position) {
		ImageView imageView = (ImageView) view.findViewById(R.id.grid_item_imageview);
		CheckBox box = (CheckBox) view.findViewById(R.id.grid_item_checkbox);
		box.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
		
		final int po = position;
		// A row seen for the first time is stored as unchecked; a rebound row keeps its check.
		if (!isCheckedMap.containsKey(po)) {
			isCheckedMap.put(po,false);
		}
		// The listener is replaced before setChecked so a recycled cell's state lands on po.
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isCheckedMap.put(po,isChecked);
			}
		});
		box.setChecked(isCheckedMap.get(po));
		String fileAbsPAth = cursor.getString(cursor.getColumnIndex("path"));
		int id = cursor.getInt(cursor.getColumnIndex("_id"));
		// A decode task paints the cell only while it still shows this _id.
		imageView.setTag(id);
		// Runs before managerCache, which may then evict bitmaps whose ids have just fallen out of
		// cCache.
		createTask(imageView, id, fileAbsPAth);
		managerCache(id,position);
	}
	/**
	 * Position of the previous bind, used only to tell the scroll direction.
	 */
	int recordPosition = 0;
	private void managerCache(int id,int posintion) {
		boolean isDown = false ;
		// Equal positions count as moving up.
		if (recordPosition  < posintion ) {
			isDown = true;
		}
		recordPosition = posintion; 
		// With 21 or more ids, one is dropped from the end opposite the scroll: index 0 when
		// moving down, the last one when moving up. A window of 21 stays at 21 after a new id is
		// added, and shrinks to 20 if the id was already present.
		if (cCache.size() > 20){
			if (isDown) {
				cCache.remove(0);
			} else {
				cCache.remove(cCache.size()  - 1);
			}
		} 
		if (!cCache.contains(id)) {
			if (isDown) {
				cCache.add(id);
			} else {
				cCache.add(0,id);
			}
			
		}
		// Ids are collected first so bitmapCache is not changed while its key set is being
		// iterated.
		Set<Integer> set = bitmapCache.keySet();
		ArrayList<Integer> removeList = new ArrayList<Integer>();
		for (Integer i : set) {
			if (!cCache.contains(i)){
				removeList.add(i);
			}
		}
		for (Integer i : removeList) {
			Bitmap bitmap = bitmapCache.get(i);
			bitmapCache.remove(i);
			if (bitmap != null && !bitmap.isRecycled()) {
				// A bitmap still drawn somewhere is cleared from its view before recycling, and
				// the grid rebinds so visible cells reload.
				if (imageViewMap.containsKey(bitmap)) {
					imageViewMap.get(bitmap).setImageBitmap(null);
					imageViewMap.remove(bitmap);
					notifyDataSetChanged();
				}
				
				bitmap.recycle();
			}
		}
	}
	/**
	 * The last view each bitmap was set on, filled by setBitmap.
	 */
	Map<Bitmap,ImageView> imageViewMap = new HashMap<Bitmap, ImageView>();
	public void recycleAll() {
		for (int i : bitmapCache.keySet()) {
			Bitmap bitmap = bitmapCache.get(i);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent,int positon) {
		View view = inflater.inflate(R.layout.grid_view_item, null);
		
		return view;
	}
	

	public ArrayList<Integer> getHasCheckedID() {
		ArrayList<Integer> checkedID = new ArrayList<Integer>();
		// Only the bound positions have entries, and they need not run from 0 without gaps.
		for (int i : isCheckedMap.keySet()) {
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
	
	public void notifyDataChange(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
		// Checks last while the boxes are shown, so leaving or entering check mode starts unchecked.
		isCheckedMap.clear();
		 
		notifyDataSetChanged();
	}
	
	private void createTask(ImageView imageView , int id, String fileAbsPAth) {
		// A cached but recycled bitmap draws nothing and starts no task.
		if (bitmapCache.size() > 0 &&  bitmapCache.containsKey(id)) {
			Bitmap bitmap = bitmapCache.get(id);
			if (bitmap != null && !bitmap.isRecycled()) {
				setBitmap(imageView, bitmap);
			}
		} else {
			// With 18 or more tasks listed, the oldest is cancelled (interrupted if running) and
			// dropped, so at most 18 stay listed. Finished tasks stay until they are pushed out
			// this way.
			if (taskList.size() > 17) {
				
				MyAsyncTask m= taskList.get(0);
				if (m != null && !m.isCancelled()) {
					m.cancel(true);
				}
				taskList.remove(0);
			}
			MyAsyncTask asyncTask = new MyAsyncTask(imageView, id);
			asyncTask.execute(fileAbsPAth);
			taskList.add(asyncTask);
		}
		
	}
	
	class MyAsyncTask extends AsyncTask<String, Integer, Boolean> {
		private Bitmap mBitmap;
		private ImageView mImageView;
		private String absPath;
		private int id;
		
		public MyAsyncTask(ImageView imageView, int id) {
			this.mImageView = imageView;
			this.id = id;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			absPath = params[0];
			File file = new File(absPath);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode reads only width and height and allocates no pixels.
			options.inJustDecodeBounds = true; 
			mBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			int width = options.outWidth;
			int height = options.outHeight;
			// The sample size is the larger side ratio to 300, truncated. For 4000x3000 the ratios
			// are 13.33 and 10, so it is 13; the decoder rounds that down to the power of two 8,
			// giving 500x375. An image of at most 300 on each side gives 0 and decodes at full
			// size.
			float sWidth = (float) width / 300;
			float sHeight = (float) height / 300;
			float iss = 1;
			if (sWidth > sHeight) {
				iss = sWidth;
			} else {
				iss = sHeight;
			}
			options.inSampleSize = (int) iss;
			options.inJustDecodeBounds = false;
			mBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// Keyed by _id, so the next bind of this row reuses it. If the id has already left
				// cCache, the next managerCache call evicts it.
				bitmapCache.put(id, mBitmap);
				// The cell may have been rebound to another row meanwhile.
				if (mImageView.getTag().equals(id)) {
					setBitmap(mImageView, bitmapCache.get(id));
				}
			}
			super.onPostExecute(result);
		}
	}

	private void setBitmap(ImageView view, Bitmap bitmap ) {
		imageViewMap.put(bitmap, view);
		view.setImageBitmap(bitmap);
	}
	
}
