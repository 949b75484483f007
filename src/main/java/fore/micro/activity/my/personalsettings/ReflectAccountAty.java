/*
 * Collects a bank name, card number and account holder name and, when none is blank, posts them
 * with the stored agent_id to ApiConfig.ADDDRAWACCOUNT. A save click goes through onClick, then
 * inputCheck, then initData, then a worker thread. That thread signs the four fields with
 * MD5Utils.getSignature and posts them through HttpConnectionUtils. The reply reaches handler1,
 * whose succeed closes the screen only when code is "1" and the data's is_success is "1". Every
 * other outcome shows a toast and keeps the form.
 */
package fore.micro.activity.my.personalsettings;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现账户设置
 */
public class ReflectAccountAty extends BaseActivity implements View.OnClickListener {
	private EditText et_reflect_openanaccount, et_reflect_carnum,
			et_reflect_preson;
	private Button bt_reflect_save;
	private ImageView iv_reflectaccount_back;

	private String tk;
	/**
	 * Application context set in onCreate; the toasts, the network check and the agent_id lookup
	 * all use it.
	 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reflectaccount);
		context = this.getApplicationContext();
		intView();
	}

	private void intView() {
		iv_reflectaccount_back=(ImageView) findViewById(R.id.iv_reflectaccount_back);
		et_reflect_openanaccount = (EditText) findViewById(R.id.et_reflect_openanaccount);
		et_reflect_carnum = (EditText) findViewById(R.id.et_reflect_carnum);
		et_reflect_preson = (EditText) findViewById(R.id.et_reflect_preson);
		bt_reflect_save = (Button) findViewById(R.id.bt_reflect_save);
		iv_reflectaccount_back.setOnClickListener(this);
		bt_reflect_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_reflectaccount_back://返回
			finish();
			break;
		case R.id.bt_reflect_save://保存
			// Trimming means a field holding only spaces reaches inputCheck as "" and is rejected
			// there.
			String openanaccount = et_reflect_openanaccount.getText().toString()
					.trim();//开户行
			String carnum = et_reflect_carnum.getText().toString().trim();//卡号
			String preson = et_reflect_preson.getText().toString().trim();//姓名
			inputCheck(openanaccount,carnum,preson);
			break;
		}

	}

	/**
	 * Reply handler for the save request; succeed gets the raw body. A code other than "1" shows
	 * the server's msg, and code "1" with data "[]" or empty shows the network-error toast.
	 * Otherwise is_success decides between the success and retry toasts.
	 */
	private Handler handler1 = new HttpHandler(this) {
		@Override
		protected void succeed(String result) {
			Json json = new Json();
			try {
				String code = json.resultJsonCode(result);
				if ("1".equals(code)) {
					String data = json.resultJsonData(result);
					if (!"[]".equals(data)&&data.length()>0) {
						JSONObject mJsonData = new JSONObject(data);
						// getString throws JSONException when is_success is absent; the catch
						// below only prints it, so no toast appears.
						String is_success = mJsonData.getString("is_success");
						if ("1".equals(is_success)) {
							showToast("修改成功！");
							// Only a confirmed success closes the screen; on any other reply the
							// typed values stay for another try.
							finish();
						} else {
							showToast("修改失败！,请重试！");
						}
					}else {
						showToast("网络异常！");
					}
				} else {
					showToast(json.resultJsonMsg(result));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};

	private void initData(final String openanaccount, final String carnum, final String preson) {
		if (NetWorkUtils.checkNetWork(context)) {
			// Signing and posting run on a new thread; the result reaches the screen only through
			// handler1.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// t is the current time in milliseconds and r is its last five digits, so a t
					// ending in 98765 gives r "98765".
					String t = String.valueOf(new Date().getTime());
					String r = t.substring(t.length() - 5, t.length());
					String agent_id = SharedPreferencesUtil.getInstance(context).getString("agent_id", "");
					// TK加密
					HashMap<String, String> tkMap = new HashMap<String, String>();
					// The map holds the same four values posted below, so tk covers them; r feeds
					// only the signature and is never posted, while t is sent next to tk.
					tkMap.put("agent_id", agent_id);
					tkMap.put("open_bank",openanaccount);
					tkMap.put("bank_account", carnum);
					tkMap.put("bank_username", preson);
					
					// tk belongs to this request alone. If signing throws, it stays empty and the
					// request is still posted.
					String tk = "";
					try {
						tk = MD5Utils.getSignature(tkMap, t, r);
					} catch (IOException e) {
						e.printStackTrace();
					}
					ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("agent_id", agent_id));
					params.add(new BasicNameValuePair("open_bank", openanaccount));
					params.add(new BasicNameValuePair("bank_account", carnum));
					params.add(new BasicNameValuePair("bank_username", preson));
					params.add(new BasicNameValuePair("tk", tk));
					params.add(new BasicNameValuePair("t", t));
					new HttpConnectionUtils(handler1).post(ApiConfig.ADDDRAWACCOUNT,params);
				}
			}).start();
		} else {
			// Without a network nothing is signed or sent.
			showToast("网络异常！");
		}
	}

	/**
	 * Checks the fields in order and stops at the first empty one with a long toast, so one
	 * problem is reported per click; initData runs only when all three are non-empty.
	 */
	private void inputCheck(String openanaccount, String carnum,String preson) {
		if ("".equals(openanaccount)) {
			Toast.makeText(context, "请输入开户行！", Toast.LENGTH_LONG).show();
		} else if ("".equals(carnum)) {
			Toast.makeText(context, "请输入银行卡号！", Toast.LENGTH_LONG).show();
		} else if ("".equals(preson)) {
			Toast.makeText(context, "请输入银行账号！", Toast.LENGTH_LONG).show();
		} else {
			initData(openanaccount, carnum, preson);
		}
	}
}
