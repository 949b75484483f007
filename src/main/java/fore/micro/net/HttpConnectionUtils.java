/*
 * Posts URL-encoded UTF-8 forms over Apache HttpClient, and the shared execute method does the
 * request. post stores url and params in fields and runs run on a new thread. That thread reports
 * through the handler: first DID_START, then one of DID_SUCCEED with the body or DID_ERROR with
 * the exception. postForm sends the same request on the calling thread and returns null on any
 * failure. Every call creates a fresh client and shuts down its connections when it finishes.
 */
package fore.micro.net;

import android.os.Handler;
import android.os.Message;

import fore.micro.activity.Appcontents;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 在新线程中以POST方式提交表单，通过handler返回开始、失败或成功（msg.obj为返回内容）
 */
@SuppressWarnings("deprecation")
public class HttpConnectionUtils implements Runnable {
	public static final int DID_START = 0;
	public static final int DID_ERROR = 1;
	public static final int DID_SUCCEED = 2;

	private Handler handler;
	private String url;
	private List<NameValuePair> params;

	public HttpConnectionUtils(Handler handler) {
		this.handler = handler;
	}

	public void post(String url, List<NameValuePair> params) {
		this.url = url;
		this.params = params;
		new Thread(this).start();
	}

	@Override
	public void run() {
		handler.sendMessage(Message.obtain(handler, DID_START));
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			String result = execute(httpClient, url, params);
			// 登录等接口会设置cookie，保存下来给网页使用
			if (!httpClient.getCookieStore().getCookies().isEmpty()) {
				// A failure while saving the cookie is caught below, so the caller gets DID_ERROR
				// instead of DID_SUCCEED.
				Appcontents.saveCookie(httpClient, null);
			}
			handler.sendMessage(Message.obtain(handler, DID_SUCCEED, result));
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendMessage(Message.obtain(handler, DID_ERROR, e));
		} finally {
			// Runs whether the request succeeded or threw, and releases the client's sockets.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * 在当前线程提交表单，返回内容，失败时返回null
	 */
	public static String postForm(String url, List<NameValuePair> params) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			return execute(httpClient, url, params);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	private static String execute(DefaultHttpClient httpClient, String url,
			List<NameValuePair> params) throws IOException {
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		HttpResponse response = httpClient.execute(httpPost);
		int statusCode = response.getStatusLine().getStatusCode();
		// The body is read before the status is checked, so the error text goes into the
		// exception. For example, a 500 reply carries its page as the message and never reaches a
		// success path.
		String result = EntityUtils.toString(response.getEntity(), "UTF-8");
		if (statusCode != 200) {
			throw new HttpResponseException(statusCode, result);
		}
		return result;
	}
}
