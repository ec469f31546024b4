/*
 * Shows cloud file records from a map of group position to list as an expandable list, where group
 * 0 holds documents with icons chosen by extension and any other group holds pictures with
 * thumbnails. A picture thumbnail comes from the in-memory cache keyed by objectId, or else is
 * decoded by a LoadBitmapTask from a cache directory on external storage. If neither has it, a
 * DownPictureTask is queued; a background thread runs the queue one task at a time, and each
 * finished download starts a LoadBitmapTask. Check states live in checkedMap, keyed by objectId,
 * across view recycling. recycleAll stops the queue thread and frees the cached bitmaps.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.v3.datatype.BmobFile;

import com.example.aaafilebroswer.R;
import com.example.cloud.FileObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CloudExpandAdapter extends BaseExpandableListAdapter{
	private LinkedList<LoadBitmapTask> taskList;
	private File cloudCacheDir=new File(Environment.getExternalStorageDirectory(),"cloudCacheDir");
	/**
	 * creatLoadTask drops the oldest tracked load once taskList holds more than this, so taskList
	 * holds at most 16 tasks.
	 */
	private final int MAX_TASK_NUM=15;
	private LayoutInflater inflater;
	/**
	 * Keys are group positions: getGroupCount uses the map size, and getGroup looks groups up by
	 * position, so keys are expected to run 0 to size-1.
	 */
	private Map<Integer,List<FileObject>> map;
	/**
	 * Filled by setBitmap with each bitmap shown and the view it was set on.
	 */
	private Map<Bitmap, ImageView> imageViewCache;
	private Map<String,Bitmap> bitmapCaches;
	/**
	 * ObjectId to checked state; a row gets an entry the first time it is bound.
	 */
	private Map<String,Boolean> checkedMap;
	private boolean showCheckBox=false;
	/**
	 * Written only by the queue thread: false while a head has been started, true again once the
	 * queue drains.
	 */
	boolean isFirstDown = true;
	/**
	 * Volatile so the queue thread sees the false written by recycleAll on another thread and
	 * leaves its loop.
	 */
	volatile boolean canRun = true;
	// The UI thread adds to the queue while the queue thread reads and removes its head.
	List<DownPictureTask> arrayList = Collections.synchronizedList(new ArrayList<DownPictureTask>());
	
	/**
	 * Starts the download queue thread at once; dataMap is kept by reference, not copied.
	 */
	public CloudExpandAdapter(Context c,Map<Integer,List<FileObject>> dataMap) {
		inflater=LayoutInflater.from(c);
		map=dataMap;
		initData();
	}
	private void initData(){
		taskList=new LinkedList<LoadBitmapTask>();
		imageViewCache=new HashMap<Bitmap, ImageView>();
		bitmapCaches=new HashMap<String,Bitmap>();
		checkedMap=new HashMap<String, Boolean>();
		creatThread();
		canRun = true;
	}
	/**
	 * Returns objectIds, not file names, in HashMap order; rows never bound have no entry and are
	 * never returned.
	 */
	public ArrayList<String> getCheckedFiles(){
		ArrayList<String> checkedFiles=new ArrayList<String>();
		for(String item:checkedMap.keySet()){
			if(checkedMap.get(item)){
				checkedFiles.add(item);
			}
		}
		return checkedFiles;
	}
	/**
	 * Entries are set to false rather than removed; put on an existing key changes no structure,
	 * so it is allowed inside the keySet loop.
	 */
	public void notifyDataChange(boolean isNeedToShow){
		showCheckBox=isNeedToShow;
		//清除选中状态
		for(String item:checkedMap.keySet()){
			checkedMap.put(item, false);
		}
		notifyDataSetChanged();
	}
	public boolean isShowCheckBox(){
		return showCheckBox;
	}
	
	//后台线程依次执行队列中的下载任务，任务结束后会被取消，再启动下一个
	private void creatThread(){
	 	new Thread(new Runnable() {
			
			@Override
			public void run() {
				Log.d("yawei", "Runnable do.....1");
				// Runs until recycleAll() clears canRun. The head of arrayList is the running
				// download. It is polled every 100 ms and dropped only once it reports cancelled.
				// DownPictureTask cancels itself once its download ends, whether it worked or not,
				// and then the next head is started.
				while(canRun){
					if(arrayList.size()>0){
						// The first task queued while the queue is empty is started here. Every
						// later head is started just after the previous one is removed.
						if(isFirstDown){
							isFirstDown = false;
							arrayList.get(0).execute();
						} 
						DownPictureTask head = arrayList.get(0);
						if (head != null && (!head.isCancelled())) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}else{
							// The head is removed only once cancelled, so at most one download
							// runs at a time.
							arrayList.remove(0);
							if(arrayList.size()>0){
								arrayList.get(0).execute();
							}else{
								// Makes the next task added to an empty queue go through the
								// first-start branch.
								isFirstDown = true;
							}
						}
					}else{
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				
			}
		}).start();
	 }
	
	@Override
	public int getGroupCount() {
		return map.size();
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		return map.get(groupPosition).size();
	}
	@Override
	public Object getGroup(int groupPosition) {
		return map.get(groupPosition);
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return map.get(groupPosition).get(childPosition);
	}
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	@Override
	public boolean hasStableIds() {
		return true;
	}
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=inflater.inflate(R.layout.cloud_list_parent_item_layout, null);
		}
		TextView textView=(TextView)convertView.findViewById(R.id.list_parent_text);
		ImageView imageView=(ImageView)convertView.findViewById(R.id.no_id);
		// Group 0 is labelled documents and every other group pictures, matching the icon choice
		// in getChildView.
		if(groupPosition==0){
			textView.setText("文档");
			imageView.setImageResource(R.drawable.sorted_doc);
		}else{
			textView.setText("图片");
			imageView.setImageResource(R.drawable.sorted_picture);
		}
		return convertView;
	}
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=inflater.inflate(R.layout.cloud_list_child_item_layout, null);
		}
		//获取子项的文件名
		TextView textView=(TextView)convertView.findViewById(R.id.list_item_name);
		String name=getItemName(groupPosition,childPosition);
		textView.setText(name);
		
		TextView timeText=(TextView)convertView.findViewById(R.id.list_item_creatTime);
		final String creatTime=getItemTime(groupPosition,childPosition);
		timeText.setText(creatTime);
		
		//获取子项的imageview
		ImageView imageView=(ImageView)convertView.findViewById(R.id.list_item_icon);
		CheckBox checkBox=(CheckBox)convertView.findViewById(R.id.list_item_checkbox);
		checkBox.setVisibility(showCheckBox?View.VISIBLE:View.GONE);
		
		//获取文件的objectId
		final String id=getItemObjectId(groupPosition, childPosition);
		// A picture task paints the icon only while it still shows this file.
		imageView.setTag(id);
		// The listener must be replaced before setChecked below. Otherwise, on a recycled view,
		// setChecked would fire the previous row's listener and write this row's state under the
		// old objectId.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				checkedMap.put(id, isChecked);
			}
		});
		// Restores the saved state; setChecked fires the new listener, which only writes back the
		// same value.
		if(checkedMap.containsKey(id)){
			checkBox.setChecked(checkedMap.get(id));
		}else{
			checkedMap.put(id, false);
			checkBox.setChecked(false);
		}
		if(groupPosition==0){
			bindDocumentImageView(imageView,name);
		}else{
			bindPictureImageView(imageView, id,name,groupPosition,childPosition);
		}
		return convertView;
	}
	
	private void bindDocumentImageView(ImageView imageView,String name){
		// Matches bare suffixes with no dot, so "a.docx" gets the word icon and "notes.txt" the
		// text icon.
		if(name.endsWith("txt")){
			imageView.setImageResource(R.drawable.icon_txt);
		}else if(name.endsWith("doc")|name.endsWith("docx")){
			imageView.setImageResource(R.drawable.icon_word);
		}else if(name.endsWith("xls")){
			imageView.setImageResource(R.drawable.icon_excel);
		}else{
			imageView.setImageResource(R.drawable.icon_unknow);
		}
	}
	
	private void bindPictureImageView(final ImageView imageView,final String objectId,String name,final int groupPosition,final int childPosition){
		// Thumbnails are cached by the objectId that getChildView passes in, not by file name.
		if(bitmapCaches.containsKey(objectId)){
			imageView.setImageBitmap(bitmapCaches.get(objectId));
		}else{
			// The cache file is found by name alone, so two pictures with the same name share one
			// cached file.
			if(containsFile(name)){//存在
				creatLoadTask(imageView, objectId, name);
			}else{//不存在
				//异步下载图片
				Log.d("yawei", "adapter creatDownTask.....1");
				final String url=this.getItemUrl(groupPosition, childPosition);
				creatDownTask(imageView, objectId, url, name);
			}
		}
	}
	
	/**
	 * Stops the download thread, recycles every cached bitmap and empties bitmapCaches, so a
	 * rebind loads the picture again.
	 */
	public void recycleAll(){
		canRun = false;
		for(String key:bitmapCaches.keySet()){
			Bitmap bitmap=bitmapCaches.get(key);
			if(bitmap!=null&&!bitmap.isRecycled()){
				bitmap.recycle();
			}
		}
		bitmapCaches.clear();
	}
	/**
	 * Only appends; the queue thread starts the task when it reaches the head.
	 */
	private void creatDownTask(ImageView imageView,String objectId,String url,String name){
		DownPictureTask downTask=new DownPictureTask(imageView, objectId, url, name);
		this.arrayList.add(downTask);
		Log.d("yawei", "adapter arrayList size :"+arrayList.size());
	}
	private boolean containsFile(String name){
		boolean flag=false;
		// listFiles gives null when the directory cannot be made or read, as when external
		// storage is unavailable. Only an exact name match counts.
		File cloudCacheDir=new File(Environment.getExternalStorageDirectory(),"cloudCacheDir");
		cloudCacheDir.mkdirs();
		File[] cachedFiles=cloudCacheDir.listFiles();
		if(cachedFiles==null){
			return false;
		}
		for(File file:cachedFiles){
			if(file.getName().equals(name)){
				flag=true;
				break;
			}
		}
		return flag;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	private String getItemName(int parentPosition,int childPosition){
		FileObject object=map.get(parentPosition).get(childPosition);
		return object.getName();
	}
	private String getItemTime(int parentPosition,int childPositon){
		FileObject object=map.get(parentPosition).get(childPositon);
		return object.getCreatedAt();
	}
	private String getItemObjectId(int parentPosition,int childPosition){
		FileObject object=map.get(parentPosition).get(childPosition);
		return object.getObjectId();
	}
	private Long getItemLength(int parentPosition,int childPosition){
		FileObject object=map.get(parentPosition).get(childPosition);
		return object.getLength();
	}
	private String getItemUrl(int parentPosition,int childPosition){
		FileObject object=map.get(parentPosition).get(childPosition);
		return object.getFileUrl();
	}
	private FileObject getFileObject(int parentPosition,int childPosition){
		return map.get(parentPosition).get(childPosition);
	}
	private BmobFile getBmobFile(int parentPosition,int childPosition){
		FileObject object=map.get(parentPosition).get(childPosition);
		return object.getBmobFile();
	}
	/**
	 * Compares canonical paths, so a name such as "../x.jpg", which resolves to the parent of the
	 * cache directory, is refused. The trailing separator keeps a sibling directory whose name
	 * starts with "cloudCacheDir" from matching.
	 */
	private boolean isInCacheDir(File file) throws IOException{
		String base=cloudCacheDir.getCanonicalPath()+File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
	/**
	 * Skips null or recycled bitmaps so a view is never given one that cannot be drawn.
	 */
	private void setBitmap(ImageView imageView,Bitmap bitmap){
		if(bitmap!=null&&!bitmap.isRecycled()){
			imageView.setImageBitmap(bitmap);
			imageViewCache.put(bitmap, imageView);
		}
	}
	
	/**
	 * Trace: with 16 tracked tasks the oldest is cancelled and removed, leaving 15; 15 is not
	 * above 15, so the new task is started and tracked, giving 16 again.
	 */
	private void creatLoadTask(ImageView imageView,String objectId,String name){
		//限制同时存在的加载任务数量
		if(taskList.size()>MAX_TASK_NUM){
			LoadBitmapTask loadTask=taskList.get(0);
			if(loadTask!=null&&!loadTask.isCancelled()){
				loadTask.cancel(true);
			}
			taskList.remove(0);
		}
		if(taskList.size()<=MAX_TASK_NUM){
			LoadBitmapTask task=new LoadBitmapTask(imageView,objectId);
			// Decodes from the same directory and name that containsFile matched.
			File file=new File(cloudCacheDir,name);
			task.execute(file.getAbsolutePath());
			taskList.add(task);
		}
	}

	/**
	 * Decodes a scaled thumbnail off the UI thread from the absolute path passed as the first
	 * parameter, then caches it under objectId and shows it on the UI thread.
	 */
	class LoadBitmapTask extends AsyncTask<String, Integer, Boolean>{
		private Bitmap mBitmap;
		private ImageView mImageView;
		private String objectId;
		public LoadBitmapTask(ImageView imageView,String objectId) {
			mImageView=imageView;
			this.objectId=objectId;
		}
		@Override
		protected Boolean doInBackground(String... params) {
			String absPath=params[0];
			final BitmapFactory.Options options=new BitmapFactory.Options();
			// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
			// are decoded.
			options.inJustDecodeBounds=true;
			mBitmap=BitmapFactory.decodeFile(absPath, options);
			int wid=options.outWidth;
			int hgt=options.outHeight;
			//按330像素计算缩放比例
			float widthSample=wid/330F;
			float heightSample=hgt/330F;
			float inSampleSize=widthSample>heightSample?widthSample:heightSample;
			options.inSampleSize=(int)inSampleSize;
			options.inJustDecodeBounds=false;
			mBitmap=BitmapFactory.decodeFile(absPath, options);
			// A file that cannot be decoded reports failure, so no null is cached.
			return mBitmap!=null;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				bitmapCaches.put(objectId, mBitmap);
				// The row may have been rebound to another file meanwhile.
				if(objectId.equals(mImageView.getTag())){
					CloudExpandAdapter.this.setBitmap(mImageView, mBitmap);
				}
			}
			if(!isCancelled()){
				cancel(true);
			}
			// Keeps taskList counting only live loads; tasks started by DownPictureTask are not in
			// the list, so removing them changes nothing.
			taskList.remove(this);
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Streams one picture URL into the cache directory under fileName. It is started only by the
	 * queue thread, and on success it hands the new file to a LoadBitmapTask.
	 */
	class DownPictureTask extends AsyncTask<String, Integer, Boolean>{
		String newFilePath;
		String urlStr=null;
		String fileName=null;
		ImageView imageView;
		String objectId;
		public DownPictureTask(ImageView imageView,String objectId,String url,String fileName) {
			this.imageView=imageView;
			this.objectId=objectId;
			this.urlStr=url;
			this.fileName=fileName;
		}
		@Override
		protected Boolean doInBackground(String... params) {
			Log.d("yawei", "down pictrue doing ...");
			InputStream is=null;
			FileOutputStream fos=null;
			try{
				// A null or malformed urlStr throws MalformedURLException, which returns false.
				URL url=new URL(urlStr);
				URLConnection urlCon=url.openConnection();
				is=urlCon.getInputStream();
				// The directory must exist before the FileOutputStream opens a file inside it.
				cloudCacheDir.mkdirs();
				File newFile=new File(cloudCacheDir,fileName);
				// A name that leaves the cache directory is refused before anything is written;
				// the finally block still closes the input stream.
				if(!isInCacheDir(newFile)){
					return false;
				}
				newFilePath=newFile.getAbsolutePath();
				fos=new FileOutputStream(newFile);
				byte[] buff=new byte[1024];
				int hasRead=-1;
				// Copies in 1 KB chunks until read returns -1 at end of stream.
				while((hasRead=is.read(buff))!=-1){
					fos.write(buff, 0,hasRead);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				// A partly written file is removed, so containsFile does not take it as cached.
				if(newFilePath!=null){
					new File(newFilePath).delete();
				}
				return false;
			}finally{
				// Runs on every path, including the early returns, so both streams are closed.
				try {
					if(is!=null){
						is.close();
					}
					if(fos!=null){
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				Log.d("yawei", "down finish ..");
				// This load is not added to taskList, so it does not count against MAX_TASK_NUM.
				LoadBitmapTask loadTask=new LoadBitmapTask(imageView, objectId);
				loadTask.execute(newFilePath);
			}
			// Being cancelled, after a download that worked or failed, is the signal that lets the
			// queue thread remove this task and start the next one.
			if(!isCancelled()){
				cancel(true);
			}
			super.onPostExecute(result);
		}
		
	}
}
