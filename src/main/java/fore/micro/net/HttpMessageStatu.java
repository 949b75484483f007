/*
 * Sends agent_id, message_id, tk and t with HttpConnectionUtils.postForm on the calling thread,
 * which blocks until the reply arrives, so Android forbids calling it from the main thread. The
 * body is kept for getWebContext, and the next call overwrites it.
 */
package fore.micro.net;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 设置消息为已读（同步请求）
 */
public class HttpMessageStatu {
	private String webContext;

	public void messageStatuHttp(String url, String agent_id, String message_id, String tk, String t) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("agent_id", agent_id));
		params.add(new BasicNameValuePair("message_id", message_id));
		params.add(new BasicNameValuePair("tk", tk));
		params.add(new BasicNameValuePair("t", t));
		webContext = HttpConnectionUtils.postForm(url, params);
	}

	/** 返回内容，请求失败时为null */
	public String getWebContext() {
		return webContext;
	}
}
