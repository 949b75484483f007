/*
 * Drives registration as a chain: request a code, check it locally, then submit. sendSms checks
 * the number's format and, on a worker thread, isUserExist asks the server whether it is already
 * registered. If it is not, sendCode makes a six-digit code, remembers it with the number it went
 * to, sends it by SMS and starts a 60-second countdown that locks the code button. registration
 * accepts the form only when the typed code and number match that stored pair, then calls
 * ApiData.registerAty on a worker thread, and handler returns to LoginAty on success.
 */
package fore.micro.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.StrictMode;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import fore.micr.R;
import fore.micro.activity.BaseActivity;
import fore.micro.config.ApiConfig;
import fore.micro.config.ApiData;
import fore.micro.net.HttpHandler;
import fore.micro.net.HttpPostAccountVerification;
import fore.micro.net.Json;
import fore.micro.net.ShortMessageRequest;
import fore.micro.util.MD5Utils;
import fore.micro.util.NetWorkUtils;
import fore.micro.util.Tool;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterAty extends BaseActivity implements
		android.view.View.OnClickListener {
	private TextView iv_register_login;
	private EditText ed_register_mobile;
	private EditText ed_register_code;
	private EditText ed_register_password;
	private TimeCount timeCount;
	private Button bt_register_code;
	private Button bt_register_submit;
	private EditText ed_register_confirmpassword;
	private ToggleButton isShowPassword;
	/**
	 * Stays empty until sendCode runs; registration reads the empty value as "no code requested
	 * yet".
	 */
	private String code = "";
	/** 验证码发往的手机号，提交时的号码须与它相同 */
	private String codeMobile = "";
	private boolean isDisplayflag = false;
	/**
	 * Holds the signature last computed by isUserExist or sendCode. If MD5Utils.getSignature
	 * throws, the earlier value is left in place.
	 */
	private String tk;
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_register);
		context = this.getApplicationContext();
		 StrictMode.ThreadPolicy policy = new   StrictMode.ThreadPolicy.Builder().permitAll().build();
		 StrictMode.setThreadPolicy(policy);
		// 60000 ms in 1000 ms steps, so the button counts down about once per second over one
		// minute before onFinish unlocks it.
		timeCount = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		initView();
		initonClickListener();
	}

	private void initView() {
		iv_register_login = (TextView) findViewById(R.id.iv_register_login);
		ed_register_mobile = (EditText) findViewById(R.id.ed_register_mobile);
		ed_register_code = (EditText) findViewById(R.id.ed_register_code);
		ed_register_password = (EditText) findViewById(R.id.ed_register_password);
		isShowPassword = (ToggleButton) findViewById(R.id.bt_register_isshowpassword);
		bt_register_code = (Button) findViewById(R.id.bt_register_code);
		bt_register_submit = (Button) findViewById(R.id.bt_register_submit);
		isShowPassword
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// Checked shows the password as plain text; unchecked restores masked text
						// input.
						if (isChecked) {

							ed_register_password
									.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						} else {
							ed_register_password
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}

						Log.i("togglebutton", "" + isChecked);
					}
				});
	}

	private void initonClickListener() {
		iv_register_login.setOnClickListener(this);
		bt_register_code.setOnClickListener(this);
		bt_register_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_register_login:
			finish();
			break;
		case R.id.bt_register_code:
			sendSms();
			break;
		case R.id.bt_register_submit:
			registration();

			break;
		default:
			break;
		}
	}

	/**
	 * 发送验证码
	 */
	private void sendSms() {
	
		// An empty number is rejected before the format check in Tool.isMobileNO, and only a
		// number that passes both starts the server lookup.
		String mobile = ed_register_mobile.getText().toString().trim();
		if ("".equals(mobile)) {
			showToast("\u624b\u673a\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a\uff01");
		}else if (!Tool.isMobileNO(mobile)) {
			showToast("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801!");
		} else {
			// 网络请求不在界面线程里做
			new Thread(new Runnable() {
				@Override
				public void run() {
					isUserExist();
				}
			}).start();
		}
	}

	/**
	 * 请求网络，验证用户是否已经注册
	 */
	private void isUserExist() {
		String mobile = ed_register_mobile.getText().toString().trim();
		HashMap<String, String> map = new HashMap<String, String>();

		// m is the current time in milliseconds as text, and str is its last five digits; for
		// example m "1700000012345" gives str "12345". Both go with the map into the signature,
		// and m is also sent with the request.
		String m = String.valueOf(new Date().getTime());
		String str = m.substring(m.length() - 5, m.length());

		map.put("mobile", mobile);

		try {
			tk = MD5Utils.getSignature(map, m, str);
		} catch (IOException e) {
			e.printStackTrace();
		}

		HttpPostAccountVerification request = new HttpPostAccountVerification();
		/**
		 * 传入验证所需的参数 url地址,账号，加密字串和当前的时间
		 */
		request.accountverificationHttp(ApiConfig.VERIFY, mobile, tk, m);
		// The reply body is read after the call, and null is handled as a failed check.
		String result = request.getWebContext();
		System.out.println("\u6ce8\u624b\u673a\u9a8c\u8bc1result" + result);
		if (result == null) {
			showToast("\u6ce8\u518c\u624b\u673a\u9a8c\u8bc1\u5931\u8d25\uff01 ");
		} else {
		
			Json json = new Json();
			try {
				String code = json.resultJsonCode(result);
				// Code "1" with is_exist "0" means the number is free, so a code is sent. is_exist
				// "1" only shows an "exists" toast, and any other is_exist value does nothing.
				// Code "0" logs the reverted server message and shows a toast.
				if ("1".equals(code)) {
					String data = json.resultJsonData(result);
					if (data!= null && data.length()>0) {
						JSONObject nameJson  = new JSONObject(data);
						String is_exist = nameJson.getString("is_exist");
						if("0".equals(is_exist)){
							sendCode();
						}else if("1".equals(is_exist)){
							String msg = MD5Utils.revert(is_exist);
							System.out.println("msg=="+msg);
							
							showToast("\u8d26\u53f7\u5df2\u5b58\u5728\uff01 ");
						}
						
					}
				}else if("0".equals(code)){
					String msg = MD5Utils.revert(json.resultJsonMsg(result));
					System.out.println("msg=="+msg);
					showToast("\u8bf7\u8f93\u5165\u5e97\u94fa\u522b\u540d\uff01");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		}
	}
	
	/**
	 * 请求网络，发送验证码
	 */
	private void sendCode() {
		// Runs on the worker thread started by sendSms, after isUserExist has found the number
		// unregistered.
		String mobile = ed_register_mobile.getText().toString().trim();

		// six-digit code in 100000..999999
		code = String
				.valueOf(new SecureRandom().nextInt(900000) + 100000);
		// Ties the code to the number it was sent to, so editing the mobile field afterwards makes
		// registration reject the code.
		codeMobile = mobile;
		
		HashMap<String, String> map = new HashMap<String, String>();

		String m = String.valueOf(new Date().getTime());
		System.out.println("m========"+m);
		String str = m.substring(m.length() - 5, m.length());
		ApiConfig config = new ApiConfig();
		
		// The SMS text comes from ApiConfig.getMsg for this code, and both mobile and content are
		// covered by the signature.
		String content = config.getMsg(code);
		
		map.put("mobile", mobile);
		map.put("content", content);
		try {
			tk = MD5Utils.getSignature(map, m, str);
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		 ShortMessageRequest request=new ShortMessageRequest();//手机短信
	     request.shortMessageHttp(ApiConfig.SENDSMS, mobile, content, tk, m);
	     String wString= request.getWebContext();
	     System.out.println("\u77ed\u4fe1result"+wString);
	     // The countdown starts whatever the SMS reply was, because wString is only logged.
	     timeCount.start();
	     
	}

	/**
	 * 请求网络，用户注册
	 */
	private void registration() {
		/**
		 * 1.判断用户输入的手机号，验证码，密码不能为空
		 */
		String mobile = ed_register_mobile.getText().toString().trim();
		String ed_code = ed_register_code.getText().toString().trim();
		String password = ed_register_password.getText().toString().trim();

		// Checks run in order and stop at the first failure: missing number, no code requested,
		// missing password, a password shorter than 6 characters, and finally a mismatch of code
		// or number.
		if ("".equals(mobile)) {
			showToast("\u8bf7\u8f93\u5165\u624b\u673a\u53f7\uff01");
		} else if ("".equals(code)) {
			showToast("\u8bf7\u8f93\u5165\u83b7\u53d6\u7684\u77ed\u4fe1\u9a8c\u8bc1\u7801\uff01");
		} else if ("".equals(password)) {
			showToast("\u8bf7\u8f93\u5165\u8d26\u6237\u5bc6\u7801\uff01");
		} else if(password.length()<6) {
			showToast("\u8bf7\u8f93\u5165\u516d\u4f4d\u4ee5\u4e0a\u7684\u5bc6\u7801\uff01");
		} else if (code == null) {
			showToast("\u8bf7\u83b7\u53d6\u9a8c\u8bc1\u7801\uff01");
		} else if (!ed_code.equals(code) || !mobile.equals(codeMobile)) {
			showToast("\u9a8c\u8bc1\u7801\u4e0d\u6b63\u786e\uff01");
		} else if (NetWorkUtils.checkNetWork(context)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					 // The fields are read again inside the thread; they hold the values just
					 // validated unless the user edited them in between.
					 String mobile = ed_register_mobile.getText().toString().trim();
					 String password = ed_register_password.getText().toString().trim();
					
						ApiData.registerAty(mobile, password, handler);
				}
			}).start();
		} else {
			showToast("\u7f51\u7edc\u5f02\u5e38\uff01");
		}
	}
	
	
	/**
	 * Callback for the registration request. Code "1" with non-empty data needs a non-empty
	 * agent_id to count as success, which opens LoginAty and closes this screen; an empty agent_id
	 * shows a failure toast. Code "0" shows a failure toast and logs the reverted message, and
	 * other codes do nothing.
	 */
	private Handler handler = new HttpHandler(this){
		
		@Override
		protected void succeed(String result) {
			Json json = new Json();
			try {
				String code = json.resultJsonCode(result);
				if ("1".equals(code)) {
					String data = json.resultJsonData(result);
					if (data!= null && data.length()>0) {
						JSONObject nameJson  = new JSONObject(data);
						String string = nameJson.getString("agent_id");
						if(!"".equals(string)){
							showToast("\u6ce8\u518c\u6210\u529f\uff01\u8bf7\u767b\u5f55\uff01");
							startActivity(new Intent(RegisterAty.this.context, LoginAty.class));
							finish();
						}else{
							showToast("\u6ce8\u518c\u5931\u8d25\uff01\u8bf7\u91cd\u8bd5\uff01");
						}
						
						
					}
				}else if("0".equals(code)){
					String msg = MD5Utils.revert(json.resultJsonMsg(result));
					showToast("\u6ce8\u518c\u5931\u8d25\uff01");
					System.out.println("RegisterAtymsg"+msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/* 定义一个倒计时的内部类 */
	private class TimeCount extends CountDownTimer {
		/**
		 * Countdown that controls the code button for the duration given in onCreate.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// When the countdown ends, the button gets retry text and can be clicked again.
			bt_register_code.setText("\u91cd\u65b0\u9a8c\u8bc1");
			bt_register_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Each tick keeps the button locked and shows the whole seconds left; for example,
			// 59600 ms remaining gives 59600 / 1000 = 59.
			bt_register_code.setClickable(false);
			bt_register_code.setText(millisUntilFinished / 1000 + "\u79d2");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}
}
