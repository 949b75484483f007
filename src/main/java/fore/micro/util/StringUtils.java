/*
 * Reads app version names and turns them into plain numbers.
 */
package fore.micro.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class StringUtils {

	/**
	 * 当前应用的版本名
	 */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 指定包的版本名转成数字，如 1.2.3 为 123
	 */
	public static int getAppVersionNameInt(Context context, String pkg) {
		try {
			return parseArrayToInt(context.getPackageManager().getPackageInfo(pkg, 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 版本名去掉点转成数字，如 1.2.3 为 123
	 */
	public static int parseArrayToInt(String str) {
		// Every non-digit is removed, so 1.2.3 and 1.23 both give 123 and 1.10 gives 110. A name
		// with more digits than an int can hold makes parseInt throw.
		String digits = isEmpty(str) ? "" : str.replaceAll("\\D", "");
		return digits.length() == 0 ? 0 : Integer.parseInt(digits);
	}

	public static boolean isEmpty(String str) {
		// A string of only whitespace counts as empty.
		return str == null || str.trim().length() == 0;
	}
}
