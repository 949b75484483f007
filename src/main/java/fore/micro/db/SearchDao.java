/*
 * Reads, adds and clears rows in the table that DBHelper creates. Each method opens its own
 * database handle and closes it before returning, so no connection is kept between calls.
 */
package fore.micro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 搜索记录的读写
 */
public class SearchDao {
	private DBHelper helper;

	public SearchDao(Context context) {
		helper = new DBHelper(context);
	}

	// 全部记录，最新的在前
	public ArrayList<Search> queryAll() {
		ArrayList<Search> list = new ArrayList<Search>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("search",
				new String[] { "id", "content", "time" }, null, null, null, null, "id desc");
		// Columns are read by position, so they must follow the projection order: id, content,
		// time.
		while (cursor.moveToNext()) {
			list.add(new Search(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
		}
		cursor.close();
		db.close();
		return list;
	}

	public void insert(Search search) {
		ContentValues values = new ContentValues();
		// id is left out so the autoincrement key assigns it, and any id set on the Search is
		// ignored.
		values.put("content", search.content);
		values.put("time", search.time);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.insert("search", null, values);
		db.close();
	}

	public void deleteAll() {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete("search", null, null);
		db.close();
	}
}
