package com.example.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The files table that the scan fills and the category lists read. A rescan replaces the row of
 * a path instead of adding a second one.
 */
public class FilesOpenHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "files.db";
	private static final int DATABASE_VERSION = 1;

	public FilesOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + DBUtils.TABLE_NAME_FILES + " ("
				+ DBUtils.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ DBUtils.COLUMN_NAME + " TEXT, "
				+ DBUtils.COLUMN_PATH + " TEXT UNIQUE ON CONFLICT REPLACE, "
				+ DBUtils.COLUMN_TYPE + " TEXT, "
				+ DBUtils.COLUMN_LENGHT + " INTEGER, "
				+ DBUtils.COLUMN_PARENT + " TEXT, "
				+ DBUtils.COLUMN_LASTMODIFIED + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
