/*
 * Lazily created singleton over DatabaseHelper that saves, lists, clears and deletes keyword rows
 * in t_search_history, grouped by a type string. Every method opens the database, runs its queries
 * and closes it again before returning.
 */
package com.zenvirix.jiankangguanli.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class DatabaseManager {

	private static DatabaseHelper helper;

	private static DatabaseManager instance;

	private DatabaseManager() {

	}

	/**
	 * Only the first call's context builds the helper; contexts passed to later calls are ignored.
	 */
	public synchronized static DatabaseManager getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseManager();
			helper = new DatabaseHelper(context);
		}
		return instance;
	}

	/**
	 * 保存关键字搜索记录
	 */
	public synchronized void saveSearchHistory(String keyWords, String type) {
		// Null or empty keywords are ignored, so no blank entries are stored.
		if (!TextUtils.isEmpty(keyWords)) {
			SQLiteDatabase db = helper.getWritableDatabase();

			Cursor cursor = db.query("t_search_history", null,
					"keyWords = ? and type = ?",
					new String[] { keyWords, type }, null, null, null);
			ContentValues values = new ContentValues();
			values.put("keyWords", keyWords);
			values.put("type", type);
			// If the keyword and type pair already exists, the row is updated with the same values
			// instead of inserted again. Saves through this method therefore never produce a
			// second row for the same pair.
			if (cursor.getCount() > 0)
				db.update("t_search_history", values,
						"keyWords = ? and type = ?",
						new String[] { keyWords, type });
			else
				db.insert("t_search_history", null, values);
			cursor.close();
			db.close();
		}
	}

	/**
	 * 获取历史搜索记录
	 */
	public synchronized List<String> loadSearchHistory(String type) {
		// Returns the keywords in whatever order the query yields, since no ordering is given. If
		// the type has no rows, the list is empty.
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("t_search_history", null, "type = ?",
				new String[] { type }, null, null, null);
		List<String> strings = new ArrayList<String>();
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				strings.add(cursor.getString(cursor.getColumnIndex("keyWords")));
			}
		}
		cursor.close();
		db.close();
		return strings;
	}

	/**
	 * 清楚历史搜索记录
	 * 
	 * @param type
	 *            类别
	 */
	public void clearSearchHistory(String type) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("t_search_history", null, "type = ?",
				new String[] { type }, null, null, null);
		// The delete runs only when the query finds at least one row of that type.
		if (cursor.getCount() > 0) {
			db.delete("t_search_history", "type = ?", new String[] { "" + type });
		}
		cursor.close();
		db.close();
	}

	/**
	 * 删除某个搜索记录
	 */
	public void deleteSearchHistory(String searchHistory, String type) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Removes every row matching both the keyword and the type.
		db.delete("t_search_history", "keyWords = ? and type = ?", new String[] {
				searchHistory, type });
		db.close();
	}
}
