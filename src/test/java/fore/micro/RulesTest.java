/*
 * Checks the request signature against the test server and MD5Utils.revert on escaped text. It
 * also checks how Json.resultSuppliersAty handles a refusal, an empty page, a full row and a row
 * missing a key.
 */
package fore.micro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import fore.micro.info.SuppliersInfo;
import fore.micro.net.HttpConnectionUtils;
import fore.micro.net.HttpPostAccountVerification;
import fore.micro.net.Json;
import fore.micro.util.MD5Utils;

/** The rules every request and list rests on: the request signature, escaped messages, Json's envelope and paging. */
public class RulesTest extends AppTest {

	@Test
	public void signedRequestIsAcceptedAndAFieldChangedAfterSigningIsRefused() throws Exception {
		// t is the current time in milliseconds and key is its last five digits, the same five
		// characters the server's check appends after t.
		String t = String.valueOf(System.currentTimeMillis()), key = t.substring(t.length() - 5);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobile", MOBILE);
		String tk = MD5Utils.getSignature(map, t, key);
		HttpPostAccountVerification request = new HttpPostAccountVerification();
		request.accountverificationHttp(server.url() + "isAgentExist", MOBILE, tk, t);
		JSONObject answer = new JSONObject(request.getWebContext());
		assertEquals("1", answer.getString("code"));
		assertEquals("1", answer.getJSONObject("data").getString("is_exist"));

		// The tk was made over the first mobile, so the same tk and t with another number must be
		// refused with code 0.
		request.accountverificationHttp(server.url() + "isAgentExist", "13900139000", tk, t);
		answer = new JSONObject(request.getWebContext());
		assertEquals("0", answer.getString("code"));
		assertEquals("签名错误", answer.getString("msg"));

		// several fields, one with Chinese text, a space and '&': sorted and URL-encoded as the server checks
		String content = "验证码 123456&ok";
		// The signed map must hold every form field except t and tk. The server rebuilds the
		// string from the fields sorted by key, so content precedes mobile whatever order the list
		// sends them in.
		map.put("content", content);
		List<NameValuePair> params = Arrays.<NameValuePair>asList(new BasicNameValuePair("mobile", MOBILE),
				new BasicNameValuePair("content", content),
				new BasicNameValuePair("tk", MD5Utils.getSignature(map, t, key)), new BasicNameValuePair("t", t));
		answer = new JSONObject(HttpConnectionUtils.postForm(server.url() + "sendSms", params));
		assertEquals("1", answer.getString("code"));
		// The server records the decoded content, so equality shows the text survived encoding and
		// decoding.
		assertEquals(content, server.lastSms(MOBILE));
	}

	@Test
	public void revertTurnsUnicodeEscapesIntoText() {
		// Escapes with lowercase and uppercase hex digits are both turned back, and the plain text
		// around them is kept.
		assertEquals("签名错误 (tk)", MD5Utils.revert("\\u7b7e\\u540D\\u9519\\u8bef (tk)"));
	}

	@Test
	public void jsonToastsRefusalsEndsPagingAndThrowsOnAMissingKey() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Json json = new Json();
		// A code of 0 gives an empty list and toasts the server's msg.
		assertTrue(json.resultSuppliersAty(context, "{\"code\":\"0\",\"msg\":\"签名错误\"}").isEmpty());
		assertEquals("签名错误", ShadowToast.getTextOfLatestToast());

		// An empty data array under code 1 also gives an empty list, but the toast says all data
		// has loaded, which ends paging.
		assertTrue(json.resultSuppliersAty(context, "{\"code\":\"1\",\"msg\":\"\",\"data\":[]}").isEmpty());
		assertEquals("所有数据已经加载完成!", ShadowToast.getTextOfLatestToast());

		String page = "{\"code\":\"1\",\"msg\":\"\",\"data\":[{\"supplier_id\":\"3\",\"title\":\"a\",\"avatar\":\"\","
				+ "\"total_item_num\":\"1\",\"total_item_new_num\":\"0\",\"total_income\":\"0\",\"total_order_num\":\"0\",\"shop_id\":\"7\"}]}";
		List<SuppliersInfo> rows = json.resultSuppliersAty(context, page);
		assertEquals(1, rows.size());
		assertEquals("7", rows.get(0).shop_id);
		// Without shop_id the parse throws JSONException instead of skipping the row or leaving
		// the field empty.
		assertThrows(JSONException.class, () -> json.resultSuppliersAty(context, page.replace(",\"shop_id\":\"7\"", "")));
	}
}
