/*
 * Thin wrapper over Android's Base64 in DEFAULT mode, so padding and line terminators are
 * included.
 */
package fore.micro.util;

import android.util.Base64;

public class Base64Coder {

	/**
	 * Base64编码，每76个字符换行
	 */
	public static String encodeLines(byte[] data) {
		return Base64.encodeToString(data, Base64.DEFAULT);
	}
}
