/*
 * Holds a DBHelper that opens the same database file as SearchDao.
 */
package fore.micro.db;

import android.content.Context;

/**
 * 分类数据的读写（与搜索记录同一数据库）
 */
public class TypeDao {
	private DBHelper helper;

	public TypeDao(Context context) {
		helper = new DBHelper(context);
	}
}
