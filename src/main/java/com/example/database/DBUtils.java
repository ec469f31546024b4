/*
 * Holds the shared names for the files table: its content URI, the column keys DBTools inserts
 * under, and the type labels the scanner assigns. It also holds the table and column names for the
 * size table.
 */
package com.example.database;

import android.net.Uri;

public class DBUtils {
	public final static String AUTHORITIY = "com.example.database.files";
	public final static Uri QUERY_FILES_URI = Uri.parse("content://" + AUTHORITIY
			+ "/" + DBUtils.TABLE_NAME_FILES);
	public final static String TABLE_NAME_FILES = "files";
	public final static String TABLE_NAME_ITEM_SIZE = "size";
	public final static String COLUMN_ID = "_id";
	public final static String COLUMN_NAME = "name";
	public final static String COLUMN_PATH = "path";
	public final static String COLUMN_TYPE = "type";
	public final static String COLUMN_LENGHT = "lenght";
	public final static String COLUMN_PARENT = "parent";
	public final static String COLUMN_LASTMODIFIED = "lastModified";
	public final static String TYPE_MUSIC = "music";
	public final static String TYPE_MOVIE = "movie";
	public final static String TYPE_DOWN = "down";
	public final static String TYPE_APK = "apk";
	public final static String TYPE_DOCUMENT = "document";
	public final static String TYPE_IMAGE = "image";

	/**
	 * The size table reuses the files table's "_id" key for its id column.
	 */
	public final static String SIZE_COLUMN_ID = COLUMN_ID;
	public final static String SIZE_COLUMN_TYPE = "type";
	public final static String SIZE_COLUMN_SIZE = "size";
	
}
