/*
 * Builds the "my" page: it fetches the agent's profile, shows the local cache size, and routes
 * taps on its rows to other screens or to cache clearing. Loading runs as a chain. intData signs
 * the stored agent_id with a millisecond timestamp on a worker thread and posts it. handler1 then
 * parses the reply, fills the name, phone, commission, partner count and avatar, and writes the
 * server version and update details into shared static fields. The update row later reads that
 * stored version, so its decision depends on a reply having arrived. onRestart repeats the fetch.
 */
package fore.micro.activity.my;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import fore.micr.R;
import fore.micro.activity.Appcontents;
import fore.micro.activity.BaseActivity;
import fore.micro.activity.homepage.PartnerAty;
import fore.micro.activity.my.personalsettings.PersonalSettingsAty;
import fore.micro.config.ApiConfig;
import fore.micro.info.GlobalInfo;
import fore.micro.info.VersionsInfo;
import fore.micro.net.HttpConnectionUtils;
import fore.micro.net.HttpHandler;
import fore.micro.net.Json;
import fore.micro.util.Configure;
import fore.micro.util.FileAccess;
import fore.micro.util.MD5Utils;
import fore.micro.util.NetWorkUtils;
import fore.micro.util.Options;
import fore.micro.util.SharedPreferencesUtil;
import fore.micro.util.StringUtils;
import fore.micro.widget.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的页面
 */
public class MyMainAty extends BaseActivity implements View.OnClickListener{
    private Context context;
    private LinearLayout rl_info;
    private RelativeLayout rl_update, rl_clean, rl5, rl_about;
    private TextView txt_my_new, tv_clean;
    private TextView iv_user_name, iv_user_phone, iv_user_income, iv_user_partner,iv_user_newupdata;
    /**
     * Signature of the last profile request, written on the worker thread in intData just before
     * the request is sent.
     */
    private String tk;
    private String currentVersion;
    private CircleImageView iv_user_image;
    private DisplayImageOptions options;
    private VersionsInfo versions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.fragment_my);

        Configure.init(this);
        options = Options.getListOptions();
        initView();
        // The fetch starts before the cache size is measured, but its reply comes back later
        // through handler1, so the profile views stay as laid out until then.
        intData();
        initCacheSize();
    }

    private void initView() {
        iv_user_image = (CircleImageView) findViewById(R.id.iv_user_image);
        iv_user_name = (TextView) findViewById(R.id.iv_user_name);
        iv_user_phone = (TextView) findViewById(R.id.iv_user_phone);
        iv_user_income = (TextView) findViewById(R.id.iv_user_income);
        iv_user_partner = (TextView) findViewById(R.id.iv_user_partner);
        iv_user_newupdata = (TextView) findViewById(R.id.iv_user_newupdata);
        // The new-version badge starts hidden and is only made visible by handler1 when the server
        // version code is higher than the installed one.
        iv_user_newupdata.setVisibility(View.GONE);
        rl_info = (LinearLayout) findViewById(R.id.rl_info);
        rl_update = (RelativeLayout) findViewById(R.id.rl_update);
        txt_my_new = (TextView) findViewById(R.id.txt_my_new);
        tv_clean = (TextView) findViewById(R.id.tv_clean);
        rl_about = (RelativeLayout) findViewById(R.id.rl_about);
        rl_clean = (RelativeLayout) findViewById(R.id.rl_clean);
        rl5 = (RelativeLayout) findViewById(R.id.rl5);
        rl_info.setOnClickListener(this);
        rl_about.setOnClickListener(this);
        rl_update.setOnClickListener(this);
        rl_clean.setOnClickListener(this);
        rl5.setOnClickListener(this);
    }

    /**
     * When NetWorkUtils reports no network, this only shows a toast; otherwise signing and posting
     * run on a new thread so the network call stays off the main thread.
     */
    public void intData(){
        if(NetWorkUtils.checkNetWork(context)){
            //展示数据
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // m is the current time in milliseconds as a decimal string and is sent as t;
                    // str is its last five characters, so a time ending in ...12345 gives str
                    // "12345". Both feed the signature, so tk belongs to this t only.
                    String m = String.valueOf(new Date().getTime());
                    String str = m.substring(m.length() - 5, m.length());
                    String agent_id = SharedPreferencesUtil.getInstance(context).getString("agent_id", "");
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("agent_id", agent_id);
                    try {
                        // The signature covers only agent_id from params, together with m and str;
                        // on IOException the trace is printed and tk keeps its earlier value.
                        tk = MD5Utils.getSignature(params, m, str);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    ArrayList<NameValuePair> nameParams = new ArrayList<>();
                    nameParams.add(new BasicNameValuePair("agent_id", agent_id));
                    nameParams.add(new BasicNameValuePair("tk", tk));
                    nameParams.add(new BasicNameValuePair("t", m));
                    System.out.println("Config.LOGIN"+ApiConfig.HOMEPAGE);
                    // The form fields are agent_id, tk and t, and the reply is passed to handler1.
                    new HttpConnectionUtils(handler1).post(ApiConfig.GETMYINFO, nameParams);
                }
            }).start();
        }else {
            Toast.makeText(context,"网络异常！",Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_info:
                startActivity(new Intent(context, PersonalSettingsAty.class));
                break;
            case R.id.rl5:
                startActivity(new Intent(context, PartnerAty.class));
                break;
            case R.id.rl_update:
                // serverVersion is filled from version_code by handler1, so this check uses the
                // last profile reply; for example, server 12 against local 11 opens
                // SystemUpdateAty, while 11 against 11 only shows the up-to-date toast.
                if(GlobalInfo.serverVersion > GlobalInfo.localVersion){
                    startActivity(new Intent(context, SystemUpdateAty.class));
                }else{
                    showToast("已经是最新啦！ ");
                }
                break;
            case R.id.rl_about:
                startActivity(new Intent(context, AboutUsAty.class));
                break;
            case R.id.rl_clean:
                clearBuffer();
                break;
            default:
                break;
        }
    }

    @SuppressLint("NewApi")
    private void initCacheSize(){
        // The size shown is the sum of a fixed folder on external storage and the app's own
        // external pictures folder, formatted by FileAccess.GetFileSize.
        File fCach = new File("/mnt/sdcard/weigonapp/");
        File extCacheDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);// 此为应用私有缓存
        long i = FileAccess.getDirSize(fCach);
        long k = FileAccess.getDirSize(extCacheDir);
        long j = i + k;
        String sj = FileAccess.GetFileSize(j);
        tv_clean.setText(sj);
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.FROYO)
    private void clearBuffer(){
        String uploadFolder = "/mnt/sdcard/weigonapp/";
        // The fixed folder is deleted whether or not the pictures folder exists.
        FileAccess.DeleteFile(uploadFolder);// 删除上传文件路径下的文件
        File extCacheDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The pictures folder is deleted, the size label recomputed and the toast shown only when
        // that folder exists; getExternalFilesDir returns null when external storage is
        // unavailable, and then the label keeps its old value.
        if (extCacheDir != null && extCacheDir.exists()) {
            String extCache = extCacheDir.getAbsolutePath();
            FileAccess.DeleteFile(extCache);
            initCacheSize();
            showToast("已经清除啦！");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
            // A back press stores "1" through saveMun and returns true without passing the key to
            // the superclass.
            SharedPreferencesUtil.getInstance(context).saveMun("1");
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the profile each time the activity comes back from being stopped, so the shown
        // data is fetched again after the user returns from another screen.
        intData();
    }

    /**
     * Handles the profile reply: a code of "1" with non-empty data fills the views, any other code
     * shows the server's message as a toast, and a JSONException is only printed.
     */
    private Handler handler1 = new HttpHandler(this) {

        protected void succeed(String result) {
            Json json = new Json();
            try {
                String code = json.resultJsonCode(result);
                if("1".equals(code)) {
                    String data = json.resultJsonData(result);
                    // An empty string or "[]" counts as no profile and shows the network toast
                    // instead.
                    if(!"[]".equals(data) && data.length() > 0) {
                        // All eight getString reads happen before any view is touched, so a reply
                        // missing one key throws JSONException and leaves the page unchanged.
                        JSONObject object = new JSONObject(data);
                        String mobile = object.getString("mobile");
                        String headimgurl = object.getString("headimgurl");
                        String agent_name = object.getString("agent_name");
                        String version_code = object.getString("version_code");
                        String updata_contents = object.getString("updata_contents");
                        String link_download = object.getString("link_download");
                        String total_first_num = object.getString("total_first_num");
                        String total_commission = object.getString("total_commission");

                        iv_user_phone.setText(mobile);
                        iv_user_name.setText(agent_name);
                        // The commission is shown prefixed with the fullwidth currency sign ￥.
                        iv_user_income.setText("\uffe5"+total_commission);
                        iv_user_partner.setText(total_first_num);
                        ImageLoader.getInstance().displayImage(headimgurl, iv_user_image, options);
                        // The parsed version, the update notes and the download link are kept in
                        // static fields; the update row reads GlobalInfo.serverVersion when
                        // tapped.
                        GlobalInfo.serverVersion = Integer.valueOf(version_code);
                        Appcontents.updata_contents = updata_contents;
                        Appcontents.downloadapkurl = link_download;

                        // The badge is compared against the installed code from getAppVersion, not
                        // GlobalInfo.localVersion, and once shown it is not hidden again by this
                        // screen.
                        if(Integer.valueOf(version_code)>getAppVersion(context)){
                            iv_user_newupdata.setVisibility(View.VISIBLE);
                        }

                    } else {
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

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (Integer.parseInt(versions.code) == 2) {
                        txt_my_new.setVisibility(View.VISIBLE);
                        currentVersion = StringUtils.getAppVersionName(context);
                        String netVersion = versions.versions;
                        int a = StringUtils.getAppVersionNameInt(
                                context, "fore.micr");
                        int b = StringUtils.parseArrayToInt(netVersion);
                        if (!StringUtils.isEmpty(netVersion)) {
                            if (currentVersion.equalsIgnoreCase(netVersion)) {
                                Toast.makeText(context, "暂无新版本，当前已是最新版本!",
                                        Toast.LENGTH_LONG).show();
                            } else if (b > a) {
                            } else {
                                Toast.makeText(context, "暂无新版本，当前已是最新版本!",
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(context, "获取版本信息失败，请重试！",
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(context, "当前暂无新版本",
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case 2:
                    Toast.makeText(context, "当前暂无新版本", Toast.LENGTH_LONG)
                            .show();
                    break;
                case 3:
                    if (Integer.parseInt(versions.code) == 2) {
                        txt_my_new.setVisibility(View.VISIBLE);
                    }
                    break;

                default:
                    break;
            }
        }
    };
}
