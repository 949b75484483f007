/*
 * Shows a guide screen for an agent to become a distributor for one supplier, then asks the server
 * to authorize that agent for the supplier's shop. onCreate copies five string extras from the
 * launching intent into fields. initView writes the supplier name into both text views and routes
 * all three buttons to onClick. The start button opens a share sheet for the passed link and
 * picture. The finish button calls licensing, which sends agent_id and shop_id from a worker
 * thread; handler1 reads the reply and closes the screen when authorization succeeds.
 */
package fore.micro.activity.homepage.purchase;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import fore.micr.R;
import fore.micro.activity.BaseActivity;
import fore.micro.config.ApiData;
import fore.micro.net.HttpHandler;
import fore.micro.net.Json;
import fore.micro.util.NetWorkUtils;
import fore.micro.util.SharedPreferencesUtil;
import fore.micro.util.ShowShare;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizedguideAty extends BaseActivity implements View.OnClickListener {
	private ImageView iv_authorizedguide_back ;//返回
	private Button iv_authorizedguide_finish; //完成
	private Button iv_authorizedguide_start; //开始
	private TextView iv_authorizedguide_name; //文字
	private TextView iv_authorizedguide_chat; //供应商名称
	private Context context;
	private String tk;
	private String title  = "";//商品标题，分享时使用
	private String shop_id = "";
	private String share_link = "";
	private String share_pic = "";
	private String supplier_name = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_authorizedguide);
		this.context = getApplicationContext();
		this.shop_id = getIntent().getStringExtra("shop_id");
		this.title = getIntent().getStringExtra("title");
		this.share_link = getIntent().getStringExtra("share_link");
		this.share_pic = getIntent().getStringExtra("share_pic");
		this.supplier_name = getIntent().getStringExtra("supplier_name");
		initView();
	}

	private void initView() {
		this.iv_authorizedguide_back = (ImageView) findViewById(R.id.iv_authorizedguide_back);
		this.iv_authorizedguide_finish = (Button) findViewById(R.id.iv_authorizedguide_finish);
		this.iv_authorizedguide_start = (Button) findViewById(R.id.iv_authorizedguide_start);
		this.iv_authorizedguide_name = (TextView) findViewById(R.id.iv_authorizedguide_name);
		this.iv_authorizedguide_chat = (TextView) findViewById(R.id.iv_authorizedguide_chat);
		
		// If the supplier_name extra is absent the field is null, and string concatenation then
		// puts the word null into the sentence.
		this.iv_authorizedguide_name.setText("要成为"+supplier_name+"分销商");
		this.iv_authorizedguide_chat.setText(supplier_name);
		
		//加载监听
		this.iv_authorizedguide_back.setOnClickListener(this);
		this.iv_authorizedguide_finish.setOnClickListener(this);
		this.iv_authorizedguide_start.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_authorizedguide_back:
			finish();
			break;
		case R.id.iv_authorizedguide_start:
			ShowShare  share = new ShowShare(context);
			// The title is passed as all three text arguments. The link is whatever the caller put
			// under share_link, which the product detail screen fills with its licensing link.
			share.setShowShare(context, title, title, title, share_link, share_pic);
			break;
		case R.id.iv_authorizedguide_finish:
			licensing();
			break;
		default:
			break;
		}

	}
	
	public void licensing() {
		// Without a connection no thread is started and only a toast is shown.
		if (NetWorkUtils.checkNetWork(this)) {// 判断网络连接状态
			
			new Thread(new Runnable() {

				@Override
				public void run() {
					// agent_id falls back to an empty string when it was never stored; it is read
					// inside the worker thread just before the request is sent.
					String agent_id = SharedPreferencesUtil.getInstance(context).getString("agent_id","");
					ApiData.authorizedguideAty(agent_id,shop_id, handler1);
				}
			}).start();

		} else {
			Toast.makeText(context, "网络异常！", Toast.LENGTH_SHORT).show();
		};
	}
	
	 private Handler handler1 = new HttpHandler(this) {

			@Override
			protected void succeed(String requestResult) {
				Json json = new Json();
				try {
					String resultCode = json.resultJsonCode(requestResult);
					// A result code of "1" hands the decision to is_success in the data object:
					// "0" asks the user to retry, "1" confirms and closes this screen, and any
					// other value does nothing. Any other result code shows the server's own
					// message.
					if ("1".equals(resultCode)) {
						String items = json.resultJsonData(requestResult);
						JSONObject pubClassit = new  JSONObject(items);
						String  is_success= pubClassit.getString("is_success");
						if ("0".equals(is_success)) {
							showToast("授权失败,请重试申请商家授权！");
						} else if ("1".equals(is_success)) {
							showToast("授权成功,返回上级页面就可以继续分销商品啦!");
							finish();
						}
					} else {
						showToast(json.resultJsonMsg(requestResult));
					}
				} catch (JSONException e) {
					// A missing key or malformed data throws JSONException, which is only printed,
					// so the user sees no message at all.
					e.printStackTrace();
				}

			}

		};

}
