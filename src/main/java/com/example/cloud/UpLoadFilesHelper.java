/*
 * Uploads local files to Bmob cloud storage and records each one as a FileObject owned by the
 * given user. Every upLoadFile overload leads into upLoadToCloud, optionally through CompressImg
 * at 500 by 500 first. upLoadToCloud sends the file with uploadblock. It then saves a FileObject
 * with the user id, name, length, extension, type and URL, and reports progress, success or
 * failure to the listener. setLisenter must be called before any upload, since each callback calls
 * the listener without a null check.
 */
package com.example.cloud;

import android.content.Context;
import android.util.Log;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.example.tool.CompressImg;

import java.io.File;
import java.util.regex.Pattern;

public class UpLoadFilesHelper{
	/**
	 * Shared by all uploads: with several files in flight, the callbacks of each one reach this
	 * same listener.
	 */
	UpLoadLisente lisenter;

	private Context context;
	private CompressImg mCompress;
	private BmobUser user;
	private String userId;
	
	public  UpLoadLisente getLisenter() {
		return lisenter;
	}
	public  void setLisenter(UpLoadLisente lisenter) {
			this.lisenter = lisenter;
		}

	public UpLoadFilesHelper(Context context, BmobUser user)
	{
		this.context = context;
		this.user = user;
		userId = user.getObjectId();
		mCompress = new CompressImg();
	}
	
	public void upLoadFile(String filePath)
	{
		File file = new File(filePath);
		if(file.exists())
		{
			upLoadFile(filePath,false);
		}
	}
	
	public void upLoadFile(File file)
	{
		if(file.exists())
		{
			upLoadFile(file.getAbsolutePath(),false);
		}
	}
	
	public void upLoadFile(File file, boolean compress)
	{
		if(file.exists())
		{
			upLoadFile(file.getAbsolutePath(), compress);
		}
	}
	
	/**
	 * Files are started one after another without waiting, so upLoadSucces fires once per file
	 * whose record is saved.
	 */
	public void upLoadFile(File[] files, boolean compress)
	{
		for(int i = 0; i< files.length; i++)
		{
			upLoadFile(files[i], compress);
		}
	}
	
	public void upLoadFile(String filePath, boolean compress)
	{
		if(!compress)
		{
			upLoadToCloud(filePath);
		}
		else{
			upLoadFile(filePath, 500, 500);
		}
	}
	
	/**
	 * Compresses without first checking that the source exists; the returned path is uploaded only
	 * if a file exists there.
	 */
	public void upLoadFile(String filePath, int compressWidth, int compressHeight)
	{
		String newFilePath = mCompress.pressBitmapForImg(filePath, compressWidth, compressHeight);
		upLoadToCloud(newFilePath);
	}
	
	public void upLoadToCloud(String absPath)
	{
		final File file = new File(absPath);
		if(file.exists())
		{
			// Text after the last dot: "a.tar.gz" gives "gz", and a name with no dot gives the
			// whole name.
			String[] types = file.getName().split("\\.");
			final String minitype = types[types.length -1];
			Log.d("yawei", "minitype  : " + minitype);
			final String type = getType(file.getName());
			final BmobFile bmobFile = new BmobFile(file);
			bmobFile.uploadblock(context, new UploadFileListener(){
				@Override
				public void onSuccess() {
					//文件upLoad成功
					Log.d("yawei", "upLoad file to Cloud Success ....");
					FileObject upLoadFile = new FileObject();
					upLoadFile.setUserId(userId);
					upLoadFile.setName(file.getName());
					upLoadFile.setLength(file.length());
					upLoadFile.setMiniType(minitype);
					upLoadFile.setType(type);
					upLoadFile.setBmobFile(bmobFile);
					// Stores the URL that the download helper later reads to fetch the file.
					upLoadFile.setFileUrl(bmobFile.getFileUrl(context));
					upLoadFile.save(context, new SaveListener(){
							@Override
							public void onSuccess() {
								Log.d("yawei", "upLoadFileHelper  success "); 
								lisenter.upLoadSucces();
							}
							@Override
							public void onFailure(int code, String msg) {
								Log.d("yawei", "upLoadFileHelper  fail msg :"+msg); 
								lisenter.upLoadFail(msg);
							}						
					});
					
				}

				@Override
				public void onProgress(Integer value) {
					lisenter.progressChange(value);
					super.onProgress(value);
				}
				@Override
				public void onFailure(int error, String msg) {
					lisenter.upLoadFail(msg);
				}				
			});
			
		}
	}
	
	private String getType(String fileName)
	{
		// Matching is on the whole name and is case-sensitive, so "a.mp4" is video but "a.JPG" is
		// other; only audio also accepts "APE".
		Pattern video = Pattern.compile(".+\\.((rmvb)|(rm)|(mp4))");
		Pattern audio = Pattern.compile(".+\\.((mp3)|(ape)|(APE))");
		Pattern document = Pattern.compile(".+\\.((doc)|(docx)|(xls)|(txt)|(pdf))");
		Pattern image = Pattern.compile(".+\\.((png)|(jpg)|(jpg))");
		
		if(video.matcher(fileName).matches())
		{
			return "video";
		}else
			if(audio.matcher(fileName).matches())
			{
				return "audio";
			}else
				if(document.matcher(fileName).matches())
				{
					return "document";
				}else
					if(image.matcher(fileName).matches())
					{
						return "image";
					}
					else{
						return "other";
					}
	}
	
	public interface UpLoadLisente{
		public void upLoadSucces();
		public void progressChange(int percent);
		public void upLoadFail(String smg);
	}


}
