/*
 * Stores the Context passed in and has no other members.
 */
package fore.micro.net;

import android.content.Context;

/**
 * 上传文件（头像）所用的上下文
 */
public class HttpPostFile {
	private Context context;

	public HttpPostFile(Context context) {
		this.context = context;
	}
}
