/*
 * Shows the splash layout for two seconds, then opens MainAty if an agent_id is stored. It
 * finishes either way, so without an agent_id the user returns to the screen beneath.
 */
package fore.micro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import fore.micr.R;
import fore.micro.util.SharedPreferencesUtil;

/**
 * 启动页：停留片刻，已登录则进入主界面，否则回到下面的登录页
 */
public class SplashAty extends BaseActivity {
	private Context context;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		context = getApplicationContext();
		// The handler was created on the main thread, so this runs there.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				String agent_id = SharedPreferencesUtil.getInstance(context).getString("agent_id", "");
				if (!"".equals(agent_id)) {
					startActivity(new Intent(context, MainAty.class));
				}
				finish();
			}
		}, 2000);
	}
}
