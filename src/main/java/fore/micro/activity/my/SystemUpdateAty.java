/*
 * Shows the version name and update notes from the server and starts the update download on
 * request. onCreate wires the back icon and update button. intData then signs the stored agent_id
 * with a millisecond timestamp and posts it to the home-page address on a worker thread. handler1
 * parses the reply, shows the version name and notes, and stores the server version, download
 * link, notes and name in shared static fields. UpdateNow compares that stored server version with
 * GlobalInfo.localVersion, so it uses whatever reply last set it, here or on another screen.
 */
package fore.micro.activity.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import fore.micr.R;
import fore.micro.activity.Appcontents;
import fore.micro.activity.BaseActivity;
import fore.micro.config.ApiConfig;
import fore.micro.info.GlobalInfo;
import fore.micro.net.HttpConnectionUtils;
import fore.micro.net.HttpHandler;
import fore.micro.net.Json;
import fore.micro.service.UpdateService;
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

public class SystemUpdateAty extends BaseActivity implements View.OnClickListener{
    private ImageView iv_systemspdate_back;
    private Button bt_systemupdate_update;
    private TextView tv_sys_cotent,sys_rl3;
    private Context context;
    private String tk;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context, not the activity, serves the network check, the preferences and
        // the toasts.
        context = this.getApplicationContext();
        setContentView(R.layout.activity_systemupdate);
        initView();
        intData();
    }
private void initView() {
    iv_systemspdate_back = (ImageView) findViewById(R.id.iv_systemupdate_back);
    bt_systemupdate_update = (Button) findViewById(R.id.bt_systemupdate_update);
    tv_sys_cotent = (TextView) findViewById(R.id.tv_sys_cotent);
    sys_rl3 = (TextView) findViewById(R.id.sys_rl3);
    iv_systemspdate_back.setOnClickListener(this);
    bt_systemupdate_update.setOnClickListener(this);
}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_systemupdate_back:
                finish();
                break;
            case R.id.bt_systemupdate_update:
                UpdateNow();
                break;
        }
    }

    /**
     * Handles the version reply: code "1" with non-empty data updates the fields and views, any
     * other code toasts the server's message, and a JSONException is only printed.
     */
    private Handler handler1 = new HttpHandler(this) {

        protected void succeed(String result) {
            Json json = new Json();
            try {
                String code = json.resultJsonCode(result);
                if("1".equals(code)) {
                    String data = json.resultJsonData(result);
                    // "[]" passes this check; new JSONObject("[]") then throws JSONException,
                    // which is caught below, so the views stay unchanged.
                    if (data != null && data.length() > 0) {
                        JSONObject object = new JSONObject(data);
                        // These values are read but not kept, so a reply without them still
                        // updates this screen.
                        object.optString("this_week_income");
                        object.optString("total_income");
                        // getString throws on a missing key, and all four reads come before any
                        // assignment, so a partial reply changes neither the static fields nor the
                        // views.
                        String version_code = object.getString("version_code");
                        String version_name = object.getString("version_name");
                        String updata_contents = object.getString("updata_contents");
                        String link_download = object.getString("link_download");
                        // The GlobalInfo.serverVersion written here is the value UpdateNow
                        // compares later.
                        GlobalInfo.serverVersion = Integer.valueOf(version_code);
                        ApiConfig.UPDATA_CONTENTS = updata_contents;
                        Appcontents.downloadapkurl = link_download;
                        ApiConfig.VERSION_NAME = version_name;
                        sys_rl3.setText(version_name);
                        tv_sys_cotent.setText(updata_contents);

                    }
                } else {
                    showToast(json.resultJsonMsg(result));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    };

    private void intData(){
        if(NetWorkUtils.checkNetWork(context)){
            //展示数据
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // m is sent as t, and its last five digits, str, are passed with it to the
                    // signature; for a time ending in ...12345, str is "12345".
                    String m = String.valueOf(new Date().getTime());
                    String str = m.substring(m.length() - 5, m.length());
                    String agent_id = SharedPreferencesUtil.getInstance(context).getString("agent_id", "");
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("agent_id", agent_id);
                    try {
                        tk = MD5Utils.getSignature(params, m, str);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    ArrayList<NameValuePair> nameParams = new ArrayList<>();
                    nameParams.add(new BasicNameValuePair("agent_id", agent_id));
                    nameParams.add(new BasicNameValuePair("tk", tk));
                    nameParams.add(new BasicNameValuePair("t", m));
                    System.out.println("Config.LOGIN"+ApiConfig.HOMEPAGE);
                    // The form is agent_id, tk and t, sent to ApiConfig.HOMEPAGE, and the reply
                    // goes to handler1.
                    new HttpConnectionUtils(handler1).post(ApiConfig.HOMEPAGE, nameParams);
                }
            }).start();
        }else {
            Toast.makeText(context,"网络异常！",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts UpdateService only when the stored server version is higher, for example local 11
     * against server 12; equal or lower values go to cheanUpdateFile instead.
     */
    public void UpdateNow(){

        if (GlobalInfo.localVersion < GlobalInfo.serverVersion) {
            Intent updateIntent = new Intent(this,UpdateService.class);
            //添加通知标题
            updateIntent.putExtra("titleId",R.string.app_name);
            // The titleId extra holds the app name's resource id rather than its text, and the
            // toast is shown as soon as the service start is requested, before any download
            // progress is known.
            startService(updateIntent);
            Toast.makeText(context, "后台下载中...!",
                    Toast.LENGTH_LONG).show();
        } else {
            cheanUpdateFile(this);
        }
    }
}
