package com.example.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;

import java.util.ArrayList;
import java.util.List;

public class QueryFromCloudHelper {
	private Context context;
	private BmobUser user;
	private String userId;
	
	public final static int TYPE_DOCUMENT = 0;
	public final static int TYPE_PICTURE = 1;
	
	List<FileObject> queryResult = null;
	List<FileObject> tempQueryResult = null;
	// Numbers the queries, so a result that comes after its query timed out is dropped.
	private int queryCount = 0;
	
	public QueryFromCloudHelper(Context context, BmobUser user)
	{
		this.user = user;		
		this.userId = user.getObjectId();
		this.context = context;
	}
	
	public List<FileObject> query(int type)
	{
		BmobQuery<FileObject> bmobQuery = new BmobQuery<FileObject>();		
		bmobQuery.addWhereEqualTo("userId", userId);
		Log.d("yawei", "user id query : " + userId);
		switch(type)
		{
			case TYPE_DOCUMENT:			
				bmobQuery.addWhereEqualTo("type", "document");
				break;
			case TYPE_PICTURE:
				bmobQuery.addWhereEqualTo("type", "image");				
				break;
			default:
				return null;
		}
		bmobQuery.setLimit(50);		
		final int thisQuery = ++queryCount;
		bmobQuery.findObjects(context, new FindListener<FileObject>(){
			@Override
			public void onSuccess(List<FileObject> results) {
				if(thisQuery == queryCount)
					tempQueryResult = results;
			}

			@Override
			public void onError(int code, String msg) {
				
			}			
		});
		
		// wait for the asynchronous query to deliver its result; a failed query ends at the
		// time-out (about 2 s) with no files, and the toast is shown on the main thread
		int timeCount = 0;
		while(tempQueryResult == null)
		{
			try {
				if(timeCount > 40)
				{
					queryCount++;
					new Handler(Looper.getMainLooper()).post(new Runnable(){
						@Override
						public void run() {
							Toast.makeText(context, "query time out ..", Toast.LENGTH_SHORT).show();
						}
					});
					break;
				}
				Thread.sleep(50);
			} 
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			timeCount++;
		}
		queryResult = tempQueryResult != null ? tempQueryResult : new ArrayList<FileObject>();
		tempQueryResult = null;
		return queryResult;		
	}
	

}
