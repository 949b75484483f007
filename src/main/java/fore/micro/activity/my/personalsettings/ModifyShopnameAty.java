/*
 * Lets the user type a new shop name and send it to the server. A click on save first checks the
 * network. A worker thread then builds a signed form and posts it to ApiConfig.UPDATEMYAGENTNAME
 * through HttpConnectionUtils, which hands the response to handler1. handler1 closes the screen
 * only when both the response code and the data's is_success field are "1"; in every other case it
 * shows a toast and stays open.
 */
package fore.micro.activity.my.personalsettings;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import fore.micr.R;
import fore.micro.activity.BaseActivity;
import fore.micro.config.ApiConfig;
import fore.micro.net.HttpConnectionUtils;
import fore.micro.net.HttpHandler;
import fore.micro.net.Json;
import fore.micro.util.MD5Utils;
import fore.micro.util.NetWorkUtils;
import fore.micro.util.SharedPreferencesUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyShopnameAty extends BaseActivity implements View.OnClickListener {
	private ImageView iv_modifyshopname_back;
	private EditText et_modifyshopname_shopname;
	private Button bt_modifyshopname_save;
	private Context context;
	/**
	 * Signature for the current request; the worker thread in initData writes it and reads it back
	 * right away to build the form.
	 */
	private String tk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifyshopname);
		// The application context is enough here because it is only used for the network check and
		// the preferences lookup.
		context = getApplicationContext();
		intView();
	}

	private void intView() {
		iv_modifyshopname_back = (ImageView) findViewById(R.id.iv_modifyshopname_back);
		
		et_modifyshopname_shopname = (EditText) findViewById(R.id.et_modifyshopname_shopname);
		bt_modifyshopname_save = (Button) findViewById(R.id.bt_modifyshopname_save);
   
		
		iv_modifyshopname_back.setOnClickListener(this);
		bt_modifyshopname_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_modifyshopname_back:
			finish();
			break;
		case R.id.bt_modifyshopname_save:
			initData();
			break;
		}
	}
	private void initData() {
		if (NetWorkUtils.checkNetWork(context)) {

			new Thread(new Runnable() {

				@Override
				public void run() {
					// With a millisecond string ending in ...12345, tt is "12345"; both feed the
					// signature, but only t is posted.
					String t = String.valueOf(new Date().getTime());
					String tt = t.substring(t.length() - 5, t.length());
					String agent_id = SharedPreferencesUtil.getInstance(ModifyShopnameAty.this.context).getString("agent_id","");
					// An empty entry is still sent as agent_name.
					String shopname = et_modifyshopname_shopname.getText().toString().trim();
					HashMap<String, String> params2 = new HashMap<String, String>();
					params2.put("agent_id", agent_id);
					params2.put("agent_name", shopname);
					try {
						// Only agent_id and agent_name go into the signature. If getSignature
						// throws, the exception is printed and the post still goes ahead.
						tk = MD5Utils.getSignature(params2, t, tt);
					} catch (IOException e) {

						e.printStackTrace();
					}

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("agent_id", agent_id));
					params.add(new BasicNameValuePair("agent_name", shopname));

					params.add(new BasicNameValuePair("tk", tk));
					params.add(new BasicNameValuePair("t", t));

					HttpConnectionUtils httpConnectionUtils = new HttpConnectionUtils(
							handler1);
					httpConnectionUtils.post(ApiConfig.UPDATEMYAGENTNAME,
							params);
				}
			}).start();
		} else {
			showToast("网络异常！");

		}
	}
	/**
	 * HttpConnectionUtils delivers the response body to succeed.
	 */
	private Handler handler1 = new HttpHandler(this) {

		@Override
		protected void succeed(String result) {

			Json json = new Json();
			try {
				String isok = json.resultJsonCode(result);

				if ("1".equals(isok)) {

					String data = json.resultJsonData(result);
					// An empty data field, or "[]", is reported as a network error even though the
					// code was "1".
					if ("[]".equals(data) || data.length() <= 0) {

						showToast("网络异常！");

					} else {
						JSONObject jsons = new JSONObject(data);
						// getString throws JSONException when the key is missing. That is caught
						// below and only printed, so no toast appears.
						String is_success = jsons.getString("is_success");
						if ("1".equals(is_success)) {
							showToast("修改成功！");
							finish();

						} else {

							showToast("修改失败！ ,请重试！ ");

						}

					}
				} else {

					// For any code other than "1", the server's own message is shown.
					showToast(json.resultJsonMsg(result));

				}

			} catch (JSONException e) {

				e.printStackTrace();
			}

		}
	};



}
