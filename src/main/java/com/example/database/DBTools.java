/*
 * Builds on a FilesOpenHelper and writes one row into the files table per call, taken from a
 * File's name, absolute path, size, parent path and modification time plus a caller-given type
 * label.
 */
package com.example.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class DBTools {

	public static final String TAG = "database";
	private FilesOpenHelper openHelper;

	public DBTools(Context context) {
		openHelper = new FilesOpenHelper(context);
	}

	/**
	 * Each call fetches the writable database again and inserts with no lookup first, so the same
	 * file passed twice is inserted twice here.
	 */
	public void insetByFile(File file, String type) {
		SQLiteDatabase database = openHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DBUtils.COLUMN_NAME, file.getName());
		values.put(DBUtils.COLUMN_PATH, file.getAbsolutePath());
		values.put(DBUtils.COLUMN_TYPE, type);
		values.put(DBUtils.COLUMN_LENGHT, file.length());
		values.put(DBUtils.COLUMN_PARENT, file.getParent());
		values.put(DBUtils.COLUMN_LASTMODIFIED, file.lastModified());
		database.insert(DBUtils.TABLE_NAME_FILES, null, values);
	}
}
