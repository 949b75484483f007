/*
 * Runs the login screen. On creation it opens a guide page or a splash screen on top of itself,
 * depending on a stored first-boot value, and then wires the login button and two links. Pressing
 * login checks connectivity, then reads the mobile number and password on a worker thread and, if
 * both are filled, hands them to ApiData.loginAty with handler1 as the callback. handler1 parses
 * the reply: on success it stores agent_id and moves to MainAty; otherwise it shows the server's
 * message.
 */
package fore.micro.activity.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import fore.micr.R;
import fore.micro.activity.BaseActivity;
import fore.micro.activity.MainAty;
import fore.micro.activity.SplashAty;
import fore.micro.activity.guidepage.GuidePageAty;
import fore.micro.config.ApiData;
import fore.micro.net.HttpHandler;
import fore.micro.net.Json;
import fore.micro.net.LoginRequest;
import fore.micro.util.MySharedPreferences;
import fore.micro.util.NetWorkUtils;
import fore.micro.util.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginAty extends BaseActivity implements
		android.view.View.OnClickListener {
	private Button bt_login;
	private TextView tv_login_userreg;
	private TextView tv_login_forgetpassword;
	private EditText ed_login_mobile;
	private EditText ed_login_password;
	private CheckBox cb_login_auto;
	private SharedPreferencesUtil sp ;

	private String mobileValue;
	private String passwordValue;
	private String userNameValue;
	private String usernumeValue;
	private String tk;
	private LoginRequest request;
	private Context context;
	/**
	 * Assigned in onCreate, so it refers to the most recently created login screen until another
	 * instance replaces it.
	 */
	public static LoginAty loginAty;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_login);
		context = this.getApplicationContext();
		// A permitAll thread policy turns off StrictMode's disk and network checks for the main
		// thread from here on.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		loginAty = this;
		initView();
		initonClickListener();
	}

	private void initView() {
		
	
		 // A null or empty first-boot value opens the guide page, and any other value opens the
		 // splash screen; the login screen is not finished, so it stays underneath the screen it
		 // started.
		 String sp=new MySharedPreferences(this).getSharedPreferencesContentFirstBoot();
			if (sp == null || "".equals(sp)) {
				 Intent intent=new Intent(this,GuidePageAty.class);
		           startActivity(intent);			}else{
		           Intent intent=new Intent(this,SplashAty.class);
		           startActivity(intent);									}
							ed_login_mobile = (EditText) findViewById(R.id.ed_login_mobile);
		ed_login_password = (EditText) findViewById(R.id.ed_login_password);
		bt_login = (Button) findViewById(R.id.bt_login);
		tv_login_userreg = (TextView) findViewById(R.id.tv_login_userreg);
		tv_login_forgetpassword = (TextView) findViewById(R.id.tv_login_forgetpassword);
		// Draws the forgot-password link underlined, in grey.
		tv_login_forgetpassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		tv_login_forgetpassword.setTextColor(Color.parseColor("#AEAEAE"));
		cb_login_auto = (CheckBox) findViewById(R.id.cb_login_auto);
	}
	
	
	
	
	private void initonClickListener() {
		bt_login.setOnClickListener(this);
		tv_login_userreg.setOnClickListener(this);
		tv_login_forgetpassword.setOnClickListener(this);
	}
	
	/**
	 * Only starts the worker thread when NetWorkUtils reports a connection; otherwise it shows a
	 * toast and sends nothing.
	 */
	private void initData() {
		
		if (NetWorkUtils.checkNetWork(context)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					 String mobile = ed_login_mobile.getText().toString().trim();
					 String password = ed_login_password.getText().toString().trim();
					
					// Fields are checked in order, so only the first missing one is reported, and
					// nothing reaches ApiData unless both fields are non-empty after trimming.
					if ("".equals(mobile)) {
						showToast("\u8bf7\u8f93\u5165\u624b\u673a\u53f7\uff01");
						
					}else if("".equals(password)){
						showToast("\u8bf7\u8f93\u5165\u5bc6\u7801\uff01");
					}else {
						ApiData.loginAty(mobile, password, handler1);
					}
				}
			}).start();
		} else {
			showToast("\u7f51\u7edc\u5f02\u5e38\uff01");
		}
	}
	
	/**
	 * Callback for the login request. Code "1" with a non-empty data object saves its agent_id for
	 * later use and replaces this screen with MainAty. Any other code toasts the server's msg
	 * text. If agent_id is absent, getString throws JSONException, which is only printed, so the
	 * user stays on this screen.
	 */
	private Handler handler1 = new HttpHandler(this){
		
		@Override
		protected void succeed(String result) {
			Json json = new Json();
			try {
				String code = json.resultJsonCode(result);
				if ("1".equals(code)) {
					String data = json.resultJsonData(result);
					if (data!= null && data.length()>0) {
						JSONObject nameJson  = new JSONObject(data);
						String agent_id = nameJson.getString("agent_id");
						SharedPreferencesUtil.getInstance(LoginAty.this.context).saveLoginUserid(agent_id);	
						startActivity(new Intent(LoginAty.this.context,MainAty.class));
						finish();
					}
				}else{
					Toast.makeText(LoginAty.this.context,json.resultJsonMsg(result),Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Messages with what 0 show the progress dialog of the request field and what 1 closes it;
	 * every other value is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				request.showProgressDialog(context);
				break;
			case 1:
				request.closeProgressDialog();
				break;
			default:
				break;
			}
		}
	};


	@Override
	public void onClick(View v) {
		// Register and forgot-password open their own screens; only the login button triggers the
		// network path.
		switch (v.getId()) {
		case R.id.tv_login_userreg://注册
			startActivity(new Intent(context, RegisterAty.class));
			break;
		case R.id.tv_login_forgetpassword://忘记密码
			startActivity(new Intent(context, ForgetPasswordAty.class));
			break;
		case R.id.bt_login:
			initData();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * The worker in initData calls this, so the toast is posted to the main thread and centred on
	 * screen.
	 */
	@Override
	public void showToast(final String message) {
		// worker threads hand the toast to the main thread
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
		 Toast toast=  Toast.makeText(LoginAty.this,message, 500);
		  toast.setGravity(Gravity.CENTER, 0, 0);
		  toast.show();;
			}
		});
	}
}
