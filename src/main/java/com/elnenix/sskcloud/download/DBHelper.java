/*
 * Opens the SQLite database download.db at version 1. On first creation it defines tables for
 * per-thread download ranges, a url list, uid credentials, per-url download state with a finish
 * date, and records of uploaded and downloaded files. getInstance lazily builds one shared helper
 * under the class lock.
 */
package com.elnenix.sskcloud.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "download.db";//数据库名称
	private static final int VERSION = 1;//版本号

	private static DBHelper mInstance;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	// 静态单例
	public synchronized static DBHelper getInstance(Context context) {
		// The first caller's context is kept for the life of the shared instance, and the public
		// constructor makes instances separate from it.
		if (mInstance == null)
			mInstance = new DBHelper(context);
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper calls onCreate only when the database file does not exist yet, so edits
		// here do not reach an existing database.
		db.execSQL("create table download_info(_id integer PRIMARY KEY AUTOINCREMENT, "
				+ "thread_id integer, start_pos integer, end_pos integer, compelete_size integer, progress_size integer,"
				+ "file_size integer,url char)");
		//封装下载地址
		db.execSQL("create table download_list(_id integer PRIMARY KEY AUTOINCREMENT, url char)");
		//uid信息
		db.execSQL("create table uid_info(_id integer PRIMARY KEY AUTOINCREMENT, uid_name char,uid_password char,uid char)");
		
		db.execSQL("create table download_state(_id integer PRIMARY KEY AUTOINCREMENT, compelete_size integer, "
				+ "progress_size integer,file_size integer,file_date char,url char)");
		db.execSQL("create table uploaded_info(_id integer PRIMARY KEY AUTOINCREMENT,filename char,"
				+ "filesize integer,filelength char)");
		db.execSQL("create table downloaded_info(_id integer PRIMARY KEY AUTOINCREMENT,filename char,"
				+ "filesize integer,filelength char)");
		
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
