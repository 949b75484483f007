/*
 * Saves the display's pixel width and height through MySharedPreferences. The values match the
 * orientation in effect when init runs.
 */
package fore.micro.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class Configure {

	/**
	 * 记录屏幕宽高
	 */
	public static void init(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		MySharedPreferences sp = new MySharedPreferences(activity);
		sp.setSharedPreferencesContent_screenW(dm.widthPixels);
		sp.setSharedPreferencesContent_screenH(dm.heightPixels);
	}
}
