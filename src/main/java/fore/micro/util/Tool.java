/*
 * A phone-number check and a per-row cache of child views.
 */
package fore.micro.util;

import android.util.SparseArray;
import android.view.View;

import java.util.regex.Pattern;

public class Tool {

	/**
	 * 是否为手机号（11位，1开头，第二位3-9）
	 */
	public static boolean isMobileNO(String mobiles) {
		// matches requires the whole string to fit, so the number must be exactly 11 digits. Any
		// number starting with 12 fails.
		return mobiles != null && Pattern.matches("1[3-9]\\d{9}", mobiles);
	}

	/**
	 * 列表行的子控件缓存在行的tag中
	 */
	public static class ViewHolder {
		@SuppressWarnings("unchecked")
		public static <T extends View> T get(View view, int id) {
			// The row's tag holds the cache, so the tag must not be set to anything else.
			SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
			if (viewHolder == null) {
				viewHolder = new SparseArray<View>();
				view.setTag(viewHolder);
			}
			View childView = viewHolder.get(id);
			if (childView == null) {
				childView = view.findViewById(id);
				viewHolder.put(id, childView);
			}
			return (T) childView;
		}
	}
}
