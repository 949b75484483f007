/*
 * Resets an account password in three steps: a phone-number check, an SMS code and a submit.
 * Requesting a code first asks the server, on a background thread, whether the number has an
 * account. Only if it does, a six-digit code is generated, sent by a signed SMS request, and a
 * 60-second countdown starts on the button. Submitting compares the typed code and number with the
 * stored code and codeMobile, then sends the new password through ApiData. The reply handler opens
 * the login screen on success.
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

public class ForgetPasswordAty extends BaseActivity implements View.OnClickListener {
	private Context context;
	private TextView iv_forget_back;
	private EditText ed_forget_mobile, ed_forget_code, ed_forget_password;
	private Button bt_forget_code, bt_forget_submit;
	private TimeCount timeCount;
	/**
	 * The last generated code, empty until sendCode runs.
	 */
	private String code = "";
	/** 验证码发往的手机号，提交时的号码须与它相同 */
	private String codeMobile = "";
	private ToggleButton isShowPassword;
	private boolean isDisplayflag = false;
	private String tk;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_forgetpassword);
		context = getApplicationContext();
		// Relaxes the thread policy so disk or network calls made on this thread are not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// Counts down 60 seconds, ticking once per second.
		timeCount = new TimeCount(60000, 1000);
		initView();
		initonClickListener();
	}

	private void initView() {
		iv_forget_back = (TextView) findViewById(R.id.iv_forget_back);
		ed_forget_mobile = (EditText) findViewById(R.id.ed_forget_mobile);
		ed_forget_code = (EditText) findViewById(R.id.ed_forget_code);
		ed_forget_password = (EditText) findViewById(R.id.ed_forget_password);
		bt_forget_code = (Button) findViewById(R.id.bt_forget_code);
		bt_forget_submit = (Button) findViewById(R.id.bt_forget_submit);
		isShowPassword = (ToggleButton) findViewById(R.id.bt_forget_isshowpassword);
		isShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (isChecked) {
					// When checked the password is shown as plain text; otherwise it is masked
					// again.
					ed_forget_password
							.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

				} else {
					ed_forget_password.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				Log.i("togglebutton", "" + isChecked);
			}
		});

	}

	private void initonClickListener() {
		iv_forget_back.setOnClickListener(this);
		bt_forget_code.setOnClickListener(this);
		bt_forget_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_forget_back:
			finish();
			break;
		case R.id.bt_forget_code:
			sendSms();
			break;
		case R.id.bt_forget_submit:
			registration();
			break;
		default:
			break;
		}
	}

	private void sendSms() {
		String mobile = ed_forget_mobile.getText().toString().trim();
		if ("".equals(mobile)) {
			showToast("手机号码不能为空！");
		} else if (!Tool.isMobileNO(mobile)) {
			showToast("请输入正确的手机号码!");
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
	 * Runs on the worker thread started by sendSms and blocks on the verify request. The
	 * millisecond timestamp and its last five digits, used as randomKey, are signed together with
	 * the mobile number.
	 */
	private void isUserExist() {
		String mobile = ed_forget_mobile.getText().toString().trim();
		String timestamp = String.valueOf(new Date().getTime());
		int length = timestamp.length();
		String randomKey = timestamp.substring(length - 5, length);
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("mobile", mobile);
		try {
			tk =  MD5Utils.getSignature(param,timestamp,randomKey);
		} catch (IOException e) {
			e.printStackTrace();
		}
		HttpPostAccountVerification request = new HttpPostAccountVerification();
		request.accountverificationHttp(ApiConfig.VERIFY, mobile,tk,timestamp);
		String result = request.getWebContext();
		Json resultjson = new Json();
		try {
			String code = resultjson.resultJsonCode(result);
			// Only code "1" with is_exist "1" leads to sending a code. Code "0" shows the server
			// message after MD5Utils.revert, and any other code does nothing.
			if ("1".equals(code)) {
				String data = resultjson.resultJsonData(result);
				if (data != null && data.length() > 0) {
					JSONObject jsonobj = new JSONObject(data);
					String is_exist = jsonobj.getString("is_exist");
					if ("0".equals(is_exist)) {
						System.out.println("账号不存在！");
						showToast("账号不存在！");
					} else if ("1".equals(is_exist)) {
						sendCode();
					}
				}
			}
			if ("0".equals(code)) {
				String msg = MD5Utils.revert(resultjson.resultJsonMsg(result));
				showToast(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void sendCode() {
		String mobile = ed_forget_mobile.getText().toString().trim();
		// 动态生成六位随机验证码
		code = String.valueOf(100000 + new SecureRandom().nextInt(900000));
		// Ties the code to this number, so a code cannot be submitted with a different number
		// typed later.
		codeMobile = mobile;
		String timestamp = String.valueOf(new Date().getTime());
		int length = timestamp.length();
		String randomKey = timestamp.substring(length - 5, length);
		ApiConfig config = new ApiConfig();
		String content = config.getMsg(code);
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("mobile", mobile);
		param.put("content", content);
		try {
			tk =  MD5Utils.getSignature(param,timestamp,randomKey);
		} catch (IOException e) {
			e.printStackTrace();
		}

		ShortMessageRequest request = new ShortMessageRequest();
		request.shortMessageHttp(ApiConfig.SENDSMS, mobile, content, tk,timestamp);
		String wString = request.getWebContext();
		System.out.println("短信result" + wString);
		// The countdown starts after the request returns, whatever the SMS result.
		timeCount.start();
	}

	private class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			bt_forget_code.setText("重新验证");
			bt_forget_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Example: 59000 ms remaining shows "59秒"; the integer division drops the leftover
			// milliseconds.
			bt_forget_code.setClickable(false);
			bt_forget_code.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * Checks run in order: empty fields, a password of at least six characters, then a matching
	 * code and number. The reset is posted on a new thread only when all pass and the network is
	 * up.
	 */
	private void registration() {
		final String mobile = ed_forget_mobile.getText().toString().trim();
		String ed_code = ed_forget_code.getText().toString().trim();
		final String password = ed_forget_password.getText().toString().trim();

		if ("".equals(mobile)) {
			showToast("请输入手机号！");
		} else if ("".equals(ed_code)) {
			showToast("请输入验证码！");
		} else if ("".equals(password)) {
			showToast("请输入账户密码！");
		} else if (password.length() < 6) {
			showToast("请输入六位以上的密码！");
		} else if (code == null) {
			showToast("请获取验证码！");
		} else if (!ed_code.equals(code) || !mobile.equals(codeMobile)) {
			showToast("验证码不正确！");
		} else {
			if (NetWorkUtils.checkNetWork(context)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						ApiData.forgetPasswordAty(mobile, password, handler);
					}
				}).start();
			} else {
				showToast("网络异常！");
			}
		}
	}
	/**
	 * Success needs result code "1" and a non-empty agent_id in the data; it then opens LoginAty
	 * and closes this screen. Any other code shows the reverted server message, and empty data
	 * does nothing.
	 */
	private Handler handler = new HttpHandler(this) {
		@Override
		protected void succeed(String result) {
			Json mJson = new Json();
			try {
				String code = mJson.resultJsonCode(result);
				if ("1".equals(code)) {
					String data = mJson.resultJsonData(result);
					if (data != null && data.length() > 0) {
						JSONObject jsonobj = new JSONObject(data);
						String agent_id = jsonobj.getString("agent_id");
						if (!"".equals(agent_id)) {
							showToast("修改密码成功！请登录！");
							startActivity(new Intent(context, LoginAty.class));
							finish();
						} else {
							showToast("注册失败！请重试！");
						}
					}
				} else {
					String msg = MD5Utils.revert(mJson.resultJsonMsg(result));
					showToast(msg);
					System.out.println("ForgetPasswordAtymsg==" + msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
	}
}
