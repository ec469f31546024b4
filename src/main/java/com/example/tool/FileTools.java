package com.example.tool;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.example.main.SeeImageActivity;

import java.io.File;

/**
 * Opens and deletes files for the lists.
 */
public class FileTools {

	private Context context;

	public FileTools(Context context) {
		this.context = context;
	}

	/**
	 * Images open in SeeImageActivity; any other file goes to a chooser of the apps that view its
	 * type.
	 */
	public void openFile(File file) {
		String name = file.getName();
		String suffix = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		if (suffix.equals("png") || suffix.equals("jpg") || suffix.equals("jpeg")) {
			Intent intent = new Intent(context, SeeImageActivity.class);
			intent.putExtra("absPath", file.getAbsolutePath());
			context.startActivity(intent);
		} else {
			String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
			context.startActivity(Intent.createChooser(intent, "打开方式"));
		}
	}

	/**
	 * Deletes a file, or a folder with everything it holds.
	 */
	public boolean deleteFile(File file) {
		File[] subFiles = file.listFiles();
		if (subFiles != null) {
			for (File subFile : subFiles) {
				deleteFile(subFile);
			}
		}
		return file.delete();
	}
}
