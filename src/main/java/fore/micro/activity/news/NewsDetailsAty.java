/*
 * Shows one message's content and time, which arrive as intent extras, and on opening reports its
 * message_id to ApiConfig.SETMESSAGESTATUS. onCreate reads the extras, binds the views and the
 * back button, then calls initData. initData signs agent_id and message_id, makes the request
 * through HttpMessageStatu on the calling thread and parses the reply's code. The text shown does
 * not depend on that reply.
 */
package fore.micro.activity.news;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fore.micr.R;
import fore.micro.activity.BaseActivity;
import fore.micro.config.ApiConfig;
import fore.micro.net.HttpMessageStatu;
import fore.micro.net.Json;
import fore.micro.util.MD5Utils;
import fore.micro.util.NetWorkUtils;
import fore.micro.util.SharedPreferencesUtil;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 消息详情界面
 * @ClassName: NewsDetailsAty
 */
public class NewsDetailsAty extends BaseActivity implements View.OnClickListener {
	private Context context;
    private ImageView iv_back;
	private TextView tv_content, tv_time;
	private String title, time,message_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servicenotificationdetails);
		context=this.getApplicationContext();
        // The "content" extra is stored in title and shown in tv_content; an extra missing from
        // the intent comes back null.
        title = getIntent().getStringExtra("content");
        time = getIntent().getStringExtra("time");
        message_id = getIntent().getStringExtra("message_id");
        
        initView();
        initonClickListener();
        initData();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_servicenotificationdetailsaty_back);
        tv_content = (TextView) findViewById(R.id.tv_servicenotificationdetails_content);
        tv_time = (TextView) findViewById(R.id.tv_servicenotificationdetails_time);
       
    }

	private void initonClickListener() {
		iv_back.setOnClickListener(this);  
	}

	private void initData() {
		if (NetWorkUtils.checkNetWork(context)) {
        String tk = "";
		String t = String.valueOf(new Date().getTime());
		// r is the last five digits of the millisecond time t; it goes only into the signature,
		// while t is sent with the request.
		String r = t.substring(t.length() - 5, t.length());
		String agent_id = SharedPreferencesUtil.getInstance(context).getString("agent_id", "");
		HashMap<String, String> tkMap = new HashMap<String, String>();
		tkMap.put("agent_id", agent_id);
		tkMap.put("message_id",message_id);
		try {
			tk = MD5Utils.getSignature(tkMap, t, r);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The status request and the read of its body happen in sequence inside this method, so
		// onCreate waits for both before the text is set below.
		HttpMessageStatu statu=new HttpMessageStatu();
		statu.messageStatuHttp(ApiConfig.SETMESSAGESTATUS,agent_id,message_id,tk,t);
		String result = statu.getWebContext();
        Json json = new Json();
		try {
			String code = json.resultJsonCode(result);
			if ("1".equals(code)) {
				
			}else if ("0".equals(code)) {
				
			}
		} catch (JSONException e) {
			// A reply that cannot be parsed is only printed; the content and time are still shown.
			e.printStackTrace();
		}
        
		}else {
			showToast("网络异常！");
		}
		// The body and time come with the intent, so they are shown with or without network.
		tv_content.setText(title);
        tv_time.setText(time);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_servicenotificationdetailsaty_back:
			finish();
			break;
		}
		
	}
	
	
	@Override
	protected void onStart(){	
		super.onStart();
	}

}
