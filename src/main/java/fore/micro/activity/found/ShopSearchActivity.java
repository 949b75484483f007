/*
 * Searches goods by keyword. The search button checks the trimmed keyword and the network, then a
 * worker thread sends the stored agent_id and keyword through ApiData, with handler as the
 * callback. handler's succeed parses the reply with Json into a fresh list and puts a new
 * FoundAdapter on the list view, replacing any earlier results.
 */
package fore.micro.activity.found;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import fore.micr.R;
import fore.micro.activity.BaseActivity;
import fore.micro.adapter.FoundAdapter;
import fore.micro.config.ApiData;
import fore.micro.info.FoundInfo;
import fore.micro.net.HttpHandler;
import fore.micro.net.Json;
import fore.micro.util.NetWorkUtils;
import fore.micro.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 发现-商品搜索
 */
public class ShopSearchActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private ImageView iv_shopsearch_back;
	private EditText ed_shopsearch_keyword;
	private Button bt_shopsearch_search;
	private ListView shopsearch_listview;
	private FoundAdapter madapter;
	/**
	 * Replaced, not appended to, by each successful search.
	 */
	private List<FoundInfo> mlist = new ArrayList<FoundInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_shopsearch);
		initView();
		initonClickListener();
	}

	private void initView() {
		iv_shopsearch_back = (ImageView) findViewById(R.id.iv_shopsearch_back);
		ed_shopsearch_keyword = (EditText) findViewById(R.id.ed_shopsearch_keyword);
		bt_shopsearch_search = (Button) findViewById(R.id.bt_shopsearch_search);
		shopsearch_listview = (ListView) findViewById(R.id.shopsearch_listview);
	}

	private void initonClickListener() {
		iv_shopsearch_back.setOnClickListener(this);
		bt_shopsearch_search.setOnClickListener(this);
	}

	// 发现-商品查询
	private void intData() {
		final String keyword = ed_shopsearch_keyword.getText().toString().trim();
		// Input that is only whitespace counts as empty and sends nothing.
		if ("".equals(keyword)) {
			Toast.makeText(context, "请输入关键字", Toast.LENGTH_LONG).show();
		} else if (NetWorkUtils.checkNetWork(context)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// agent_id is read on the worker thread; if none is stored, the empty default
					// is sent as is.
					String agent_id = SharedPreferencesUtil.getInstance(context).getString("agent_id", "");
					ApiData.shopSearchAty(agent_id, keyword, handler);
				}
			}).start();
		} else {
			Toast.makeText(context, "网络异常！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Created with the activity instance, before onCreate runs; succeed receives the raw response
	 * text.
	 */
	private Handler handler = new HttpHandler(this) {
		@Override
		protected void succeed(String result) {
			Json json = new Json();
			try {
				mlist = json.resultFoundMainAty(context, result);
				madapter = new FoundAdapter(mlist, context);
				shopsearch_listview.setAdapter(madapter);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_shopsearch_back:
			finish();
			break;
		case R.id.bt_shopsearch_search:// 搜索
			intData();
			break;
		default:
			break;
		}
	}
}
