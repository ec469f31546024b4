package com.example.cloud;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;

import java.util.List;

public class QueryFromCloudHelper {
	private Context context;
	private BmobUser user;
	private String userId;
	
	public final static int TYPE_DOCUMENT = 0;
	public final static int TYPE_PICTURE = 1;
	
	List<FileObject> queryResult = null;
	List<FileObject> tempQueryResult = null;
	
	public QueryFromCloudHelper(Context context, BmobUser user)
	{
		this.user = user;		
		this.userId = user.getObjectId();
		this.context = context;
	}
	
	public List<FileObject> query(int type)
	{
		List<FileObject> list = null;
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
				return list;
		}
		bmobQuery.setLimit(50);		
		bmobQuery.findObjects(context, new FindListener<FileObject>(){
			@Override
			public void onSuccess(List<FileObject> results) {
				tempQueryResult = results;
			}

			@Override
			public void onError(int code, String msg) {
				
			}			
		});
		
		// wait for the asynchronous query to deliver its result
		int timeCount = 0;
		while(tempQueryResult == null)
		{
			try {
				if(timeCount > 40)
				{
					Toast.makeText(context, "query time out ..", Toast.LENGTH_SHORT).show();
				}
				Thread.sleep(50);
			} 
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			timeCount++;
		}
		queryResult = tempQueryResult;
		tempQueryResult = null;
		return queryResult;		
	}
	

}
