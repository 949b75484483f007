/*
 * Builds request signatures and turns escaped server text back into characters.
 */
package fore.micro.util;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 接口签名
 */
public class MD5Utils {

	/**
	 * 签名：参数按键名升序排列，拼成 key=value&key=value（值按UTF-8做URL编码），
	 * 再接上times和t，取UTF-8字节的MD5（32位小写十六进制）
	 */
	public static String getSignature(HashMap<String, String> map, String times, String t) throws IOException {
		StringBuilder sb = new StringBuilder();
		// Copying into a TreeMap sorts the keys, so the signature does not depend on HashMap
		// order. A null value makes URLEncoder throw.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(map).entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		// times and t are appended after the last pair with no separator. For example, {b=2, a="x
		// y"} with times 10 and t k gives a=x+y&b=210k.
		sb.append(times).append(t);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// OR-ing with 0x100 always gives three hex digits, and dropping the first leaves a
				// two-digit pair. For example, byte 0x0a becomes 10a, then 0a.
				hex.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	/**
	 * 把服务器消息中的 \\uXXXX 转成文字，其余不变
	 */
	public static String revert(String str) {
		Matcher matcher = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(str);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			char c = (char) Integer.parseInt(matcher.group(1), 16);
			// quoteReplacement stops a decoded backslash or dollar sign from being read as a group
			// reference.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(c)));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}
}
