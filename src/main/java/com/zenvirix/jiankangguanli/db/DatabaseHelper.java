/*
 * Creates and migrates the app's SQLite database. A fresh install creates the search-history and
 * login-history tables. It then replays onUpgrade from version 1, so the upload tables come from
 * the same code path an upgrading install uses.
 */
package com.zenvirix.jiankangguanli.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "jiankangguanli.db";

	private static final int DATABASE_VERSION = 4;

	private Context context;

	public DatabaseHelper(Context context) {

		super(context, DATABASE_NAME, null, DATABASE_VERSION);

		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table t_search_history(id integer primary key autoincrement,   type integer, keyWords text )");
		db.execSQL("create table t_login_history(id integer primary key autoincrement,   head_image text,   nick_name text,   user_id text,   login_name text, login_psw text )");
		// Running the upgrade steps from version 1 gives new installs every table that later
		// versions added, without copying the statements here.
		onUpgrade(db, 1, DATABASE_VERSION);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Step i moves the schema from version i to i+1, and only step 3 does any work. Upgrading
		// from 2 to 4 runs i=2 (nothing) then i=3 (upload tables). A fresh install runs i=1, 2 and
		// 3.
		for (int i = oldVersion; i < newVersion; i++) {
			switch (i) {
			case 3:
				createUploadTables(db);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Creates two tables whose columns, apart from the autoincrement ids, are all text, the flags
	 * and times included.
	 */
	private void createUploadTables(SQLiteDatabase db) {
		db.execSQL("create table t_resuamable_upload ( id integer primary key autoincrement, user_id text,"
				+ "work_sn text, work_name text , type text, module_name text,is_sync text, add_time text,"
				+ "spare_first text, spare_second text, spare_third text)");

		db.execSQL("create table t_resuamable_upload_img ( id integer primary key autoincrement, task_id text , local_file_path text , net_file_path  text,"
						+ "is_upload text, oss_save_file text,spare_first text, spare_second text, spare_third text)");

	}

}
