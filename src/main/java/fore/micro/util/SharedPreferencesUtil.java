/*
 * Reads and writes strings in the private userinfo preferences file. getInstance builds a new
 * wrapper on each call, but within one process every wrapper shares the same preferences object. A
 * value saved through one wrapper is therefore seen by all the others.
 */
package fore.micro.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户信息（一个preferences文件）
 */
public class SharedPreferencesUtil {
	private static final String NAME = "userinfo";
	private SharedPreferences preferences;

	private SharedPreferencesUtil(Context context) {
		preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static SharedPreferencesUtil getInstance(Context context) {
		return new SharedPreferencesUtil(context);
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	private void save(String key, String value) {
		// commit writes synchronously, so the value is on disk when save returns.
		preferences.edit().putString(key, value).commit();
	}

	// 登录用户id
	public void saveLoginUserid(String agent_id) {
		save("agent_id", agent_id);
	}

	// 商品id
	public void saveItem_id(String item_id) {
		save("item_id", item_id);
	}

	// 供应商id
	public void saveSupplier_id(String supplier_id) {
		save("supplier_id", supplier_id);
	}

	public void saveMun(String mun) {
		save("mun", mun);
	}

	// 网页用的cookie，键为 cookie_a1 … cookie_a6
	public void saveCookie(String a1, String a2, String a3, String a4, String a5, String a6) {
		String[] values = { a1, a2, a3, a4, a5, a6 };
		SharedPreferences.Editor editor = preferences.edit();
		// values[i] goes under key number i+1. All six are put into one editor and committed
		// together.
		for (int i = 0; i < values.length; i++) {
			editor.putString("cookie_a" + (i + 1), values[i]);
		}
		editor.commit();
	}
}
