/*
 * Opens the app-private SQLite file holding search history and creates its single search table on
 * first use.
 */
package fore.micro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库（搜索记录）
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "search.db";
	private static final int VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table search (id integer primary key autoincrement, content text, time text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version increase deletes all stored history, because the table is dropped and
		// recreated rather than migrated.
		db.execSQL("drop table if exists search");
		onCreate(db);
	}
}
