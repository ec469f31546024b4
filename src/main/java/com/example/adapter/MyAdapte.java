/*
 * Supplies list rows for an array of files, each showing an icon chosen from the file name, the
 * name and the last-modified time, plus a checkbox whose state is kept per position in
 * isCheckedMap. getView reuses or inflates a row and hands it to bindView, which fills it. For
 * image files, bindView either takes a thumbnail from the position-keyed cache or starts a
 * MyAsyncTask. That task decodes a downsampled bitmap off the main thread, caches it and posts a
 * message to handler, which paints it only if the row's tag still holds the same position.
 * notifyAllChecked and notifyDataChange change the shared check state or checkbox visibility and
 * then trigger a redraw.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import java.util.regex.Pattern;

public class MyAdapte extends BaseAdapter {
	/**
	 * Views of the row most recently bound; bindView overwrites them on every call, so they refer
	 * to the right row only inside that call.
	 */
	private CheckBox checkBox;
	private TextView pathTextView;
	private TextView lastTextView;
	private ImageView imageView;
	private File[] files;
	private Context context;
	private LayoutInflater inflater;
	private SimpleDateFormat dateFormat;
	/**
	 * Decoded thumbnails keyed by list position, filled in MyAsyncTask.onPostExecute and read by
	 * bindView and handler.
	 */
	private HashMap<Integer, Bitmap> cache;
	/**
	 * Started image loads, oldest first, so bindView can cancel the oldest once more than ten are
	 * held.
	 */
	private ArrayList<MyAsyncTask> taskList;
	/**
	 * Checked state per position; every index of files gets an entry at construction.
	 */
	private Map<Integer,Boolean> isCheckedMap;
	boolean showCheckbox;
	/**
	 * Each pattern must match the whole file name and is case-sensitive, so a name like CLIP.MP4
	 * gets the unknown icon; only music lists an upper-case extension.
	 */
	private Pattern movie= Pattern.compile(".+\\.((rmvb)|(rm)|(mp4))");
	private Pattern music=Pattern.compile(".+\\.((mp3)|(ape)|(APE))");
	private Pattern document=Pattern.compile(".+\\.((doc)|(docx)|(xls)|(txt)|(pdf))");
	private Pattern image=Pattern.compile(".+\\.((png)|(jpg)|(jpeg))");
	private Pattern apk=Pattern.compile(".+\\.apk");
	
	
	
	public MyAdapte(Context context, File[] files) {
		super();
		this.context = context;
		this.files = files;
		init();
	}



	private void init() {
		isCheckedMap = new HashMap<Integer, Boolean>();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// "HH" is the 24-hour hour, so 09:00 and 21:00 stay apart.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd:HH-mm");
		cache = new HashMap<Integer, Bitmap>();
		taskList = new ArrayList<MyAdapte.MyAsyncTask>();
		initCheckBox(false);
	}
	
	private void initCheckBox(boolean b){
		// Seeds every position 0..files.length-1 as unchecked.
		for (int i = 0; i < files.length; i++) {
			isCheckedMap.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return files.length;
	}

	@Override
	public Object getItem(int position) {

		return files[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused; bindView sets its text, checkbox and, in every case except an
		// uncached image, its icon.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.list_item, null);
		}
		bindView(position,convertView);
		return convertView;
	}
	
	public File[] getHasCheckedFiles(){
		ArrayList<File> listFile= new ArrayList<File>();
		// Collects files whose entry is true, in position order; with nothing checked the result
		// is an empty array.
		for (int i=0;i<isCheckedMap.size();i++) {
			Log.d("devlog" ,"adapter  getHasCheckedFiles"+isCheckedMap.size());
			if(isCheckedMap.get(i)){
				listFile.add(files[i]);
			}
		}
		
		File[] hasCheckedFiles = new File[listFile.size()];
		for (int i = 0; i < hasCheckedFiles.length; i++) {
			hasCheckedFiles[i] = listFile.get(i);
		}
		return hasCheckedFiles;
	}
	

	private void bindView(final  int po, View view) {
		imageView = (ImageView) view.findViewById(R.id.list_item_icon);
		pathTextView = (TextView) view.findViewById(R.id.list_item_path);
		lastTextView= (TextView) view.findViewById(R.id.list_item_lastTime);
		checkBox = (CheckBox)view.findViewById(R.id.list_item_checkbox);
		checkBox.setVisibility(showCheckbox?View.VISIBLE:View.GONE);
		// The listener is replaced before setChecked, so the state restored below is written back
		// to this position; with the old listener still attached, it would land in the previously
		// bound position's entry.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isCheckedMap.put(po, isChecked);
			}
		});
		checkBox.setChecked(isCheckedMap.get(po));
		// A thumbnail paints the row only while it still shows this position.
		imageView.setTag(po);
		
		
		File file = files[po];
		if (file.isDirectory()) {
				imageView.setImageResource(R.drawable.icon_fouder);
		} else {
			String fileName = file.getName();
			 // The first matching pattern wins, tried in the order movie, music, document, apk,
			 // image.
			 if(movie.matcher(fileName).matches()){
				imageView.setImageResource(R.drawable.icon_move);
			}else if(music.matcher(fileName).matches()) {
				imageView.setImageResource(R.drawable.icon_music);
			}
			 else if(document.matcher(fileName).matches()) {
				// Within the document group the ending picks the Word, Excel or text icon, so pdf
				// and txt both get the text icon.
				if (fileName.endsWith("doc")||fileName.endsWith("docx")||fileName.endsWith("docm")) {
					imageView.setImageResource(R.drawable.icon_word);
				}else if(fileName.endsWith("xls")||fileName.endsWith("xlsx")||fileName.endsWith("xlsm")) {
					imageView.setImageResource(R.drawable.icon_excel);
				}
				else {
					imageView.setImageResource(R.drawable.icon_txt);
				}
				
			}else if(apk.matcher(fileName).matches()) {
				imageView.setImageResource(R.drawable.icon_android);
			}else if(image.matcher(fileName).matches()) {
				if (cache.size()>0 && cache.containsKey(po)) {
					imageView.setImageBitmap(cache.get(po));
				}else{
					// keep at most a few pending loads, cancelling the oldest
					if (taskList.size()>10) {
						MyAsyncTask m = taskList.get(0);
						if (m!=null&&!m.isCancelled()) {
							m.cancel(true);
						}
						taskList.remove(0);
					}
					MyAsyncTask asyncTask = new MyAsyncTask(imageView);
					asyncTask.execute(po);
					taskList.add(asyncTask);
				}
			}
			else {
				imageView.setImageResource(R.drawable.icon_unknow);
			}
		}
		pathTextView.setText(file.getName());
		// lastModified is milliseconds since the epoch; the pattern prints year-month-day, a
		// colon, then the 24-hour hour and minute joined by a dash.
		String lastTime = dateFormat.format(new Date(file.lastModified()));
		lastTextView.setText(lastTime);
	}

	public void notifyAllChecked() {
		// Marks every seeded position checked, then redraws so bindView's setChecked shows it on
		// visible rows.
		for (Integer iter : isCheckedMap.keySet()) {
			isCheckedMap.put(iter, true);
		}
		notifyDataSetChanged();
	}



	public void notifyDataChange(boolean b) {
		// Only checkbox visibility changes; checked states stay as they were.
		if(b){
			showCheckbox=true;
		}else{
			showCheckbox=false;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Loads one image thumbnail: the position comes in through execute, the row's ImageView
	 * through the constructor.
	 */
	class MyAsyncTask extends AsyncTask<Integer ,Integer, Boolean> {
		private Bitmap mBitmap;
		private ImageView mImageView;
		private int position;
		

		public MyAsyncTask(ImageView imageView) {
			this.mImageView = imageView;
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			position = params[0];
			File f = files[position];
			double length = f.length()/(1024.0*1024);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// downsample in proportion to the file size in megabytes
			options.inSampleSize = (int) (25 * length);
			mBitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				// The bitmap is cached before the message is sent, so handleMessage can read it
				// back by position.
				cache.put(position, mBitmap);
				Message msg = new Message();
				msg.what= 0;
				msg.arg1= position;
				msg.obj = mImageView;
				// The bitmap reaches the view captured when the task was created, one handler
				// message after it is cached, if that view still shows this position.
				handler.sendMessage(msg);
			}
			super.onPostExecute(result);
		}

		
	}
	
	/**
	 * Built without a Looper argument, so handleMessage runs on the thread that created the
	 * adapter, normally the main thread, where views may be touched.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (msg.what==0) {
				Log.d("devlog", "hander arg1"+msg.arg1);
				ImageView imageView =(ImageView) msg.obj;
				// The row may have been rebound to another file meanwhile.
				if (imageView.getTag().equals(msg.arg1)) {
					imageView.setImageBitmap(cache.get(msg.arg1));
				}
			}
		}
		
	};
	
}
