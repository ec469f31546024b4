/*
 * Downloads the cloud files whose objectIds were given, as a background task. For each id,
 * doInBackground sends a Bmob query for the matching FileObject. When the query answers, a new
 * thread streams the file's URL into a type folder under filemaneger/downDir on external storage.
 * The loop waits for neither the queries nor the threads, so the progress toasts and the final
 * toast follow the sending of the queries, not the finished writes. The String params passed to
 * execute are not read.
 */
package com.example.cloud;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class DownFilesHelper extends AsyncTask<String, Integer, Boolean> {

	/**
	 * ObjectIds to fetch; its size is also the total shown in each progress toast.
	 */
	ArrayList<String> checkedFile ;
	Context context;
	public DownFilesHelper(Context context ,ArrayList<String> checkedFile) {		
		this.checkedFile = checkedFile;
		this.context = context;
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		File filenameger = new File(Environment.getExternalStorageDirectory(),"filemaneger");
		filenameger.mkdirs();
		// The folder itself is created only inside each download thread, just before the file is
		// written.
		final File downDir = new File(filenameger, "downDir");
		for(int i= 0; i< checkedFile.size(); i++)
		{
			String objectId = checkedFile.get(i);
			Log.d("yawei", "DownFilesHelper doInBackground objectId : "+objectId);
			
			BmobQuery<FileObject> bmobQuery = new BmobQuery<FileObject>();		
			bmobQuery.addWhereEqualTo("objectId", objectId);		
			// Asynchronous: the callback runs later, and the loop moves to the next id at once.
			bmobQuery.findObjects(context, new FindListener<FileObject>(){
				@Override
				public void onSuccess(List<FileObject> results) {
					// An object deleted in the cloud meanwhile is not found, and is skipped.
					if(results.isEmpty()){
						Log.d("yawei", "downHelper  not found : " + objectId);
						return;
					}
					FileObject temp = results.get(0);
					final String fileName = temp.getName();
					final String urlStr = temp.getFileUrl();
					final String fileType = temp.getType();
					new Thread(new Runnable()
					{

						@Override
						public void run() {
							Log.d("yawei", "down pictrue doing ...");
							InputStream is = null;
							FileOutputStream out = null;
							try {
						
								URL url = new URL(urlStr);
								URLConnection conn = url.openConnection();
								is = conn.getInputStream();
						
								downDir.mkdirs();
								File file;
								// Only the type "document" picks the document folder; any other
								// type, such as "video", goes to image.
								if(fileType.equals("document")){
									File document = new File(downDir , "document");
									document.mkdirs();
									file = new File(document, fileName );
								}else{
									File image = new File(downDir , "image");
									image.mkdirs();
									file = new File(image, fileName );
								}
							
								// An existing file with the same name is kept here, then truncated
								// by the stream, so it is overwritten.
								file.createNewFile();
								out = new FileOutputStream(file);
								byte[] buff = new byte[1024];
								int hasRead;
								while((hasRead = is.read(buff)) != -1)
								{
									out.write(buff, 0, hasRead);
								}							
						
							} catch (MalformedURLException e) {
								Log.d("yawei", "downHelper  MalformedURLException ...");
								e.printStackTrace();
							} catch (IOException e) {
								Log.d("yawei", "downHelper  IOException ...");
								e.printStackTrace();
							}finally{
								try {
									if(is != null){
										is.close();
									}							
									if(out != null){
										out.close();
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}	
					}).start();
			
				}

				@Override
				public void onError(int code, String msg) {
					Log.d("yawei", "downHelper  onError ...");
				}
			});
			// Sent once per id right after its query is issued; index i becomes the 1-based count
			// in the toast.
			publishProgress(i);
		}
		
		return false;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// For three ids, index 0 shows 1/3 and index 2 shows 3/3.
		Toast.makeText(context, "第  " + (values[0]+1) + "/" + checkedFile.size()+ "下载完成", Toast.LENGTH_SHORT).show();
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		Toast.makeText(context, "文件保存至filenameger/dwonDir", Toast.LENGTH_SHORT).show();
		super.onPostExecute(result);
	}
	
	

}
