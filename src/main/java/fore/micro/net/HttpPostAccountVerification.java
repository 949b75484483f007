/*
 * Posts mobile, tk and t through HttpConnectionUtils.postForm on the calling thread and blocks
 * until the reply arrives. The body is then kept for getWebContext until the next call replaces
 * it.
 */
package fore.micro.net;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 验证账号是否存在（同步请求）
 */
public class HttpPostAccountVerification {
	private String webContext;

	public void accountverificationHttp(String url, String mobile, String tk, String t) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("tk", tk));
		params.add(new BasicNameValuePair("t", t));
		webContext = HttpConnectionUtils.postForm(url, params);
	}

	/** 返回内容，请求失败时为null */
	public String getWebContext() {
		return webContext;
	}
}
