/*
 * Lets the user search shops by keyword and keeps past keywords. One ListView shows either the
 * saved history or the search results. Whether the clear-history row is visible tells which one is
 * showing, and this also decides what a tap does. A search saves the keyword and runs the request
 * through ThreadPoolManager; the reply reaches handler1, which parses the results into mlist and
 * swaps in a PurchaseAdapter, while mHandler hides the clear-history row. Tapping a result stores
 * its supplier_id in Appcontents and opens PurchaseListAty, which loads that supplier.
 */
package fore.micro.activity.homepage.purchase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import fore.micr.R;
import fore.micro.activity.Appcontents;
import fore.micro.activity.BaseActivity;
import fore.micro.adapter.PurchaseAdapter;
import fore.micro.adapter.RecordAdapter;
import fore.micro.config.ApiData;
import fore.micro.db.Search;
import fore.micro.db.SearchDao;
import fore.micro.db.ThreadPoolManager;
import fore.micro.db.TypeDao;
import fore.micro.info.PurchaseInfo;
import fore.micro.net.HttpHandler;
import fore.micro.net.Json;
import fore.micro.util.NetWorkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * 搜索
 */
public class PurchaseSearchAty extends BaseActivity implements View.OnClickListener {
   private ImageView iv_purchasesearch_back;
	private Context context;
	private ListView recordList;
	private EditText searchEdit;
	private Button purchasesearch_seachbtn;
	private LinearLayout purchasesearch_cleanrecord;
	/**
	 * History read from SearchDao, shown through mAdapter until a search runs.
	 */
	private ArrayList<Search> searchlist = new ArrayList<Search>();
	private SearchDao sdao;
	private String editstr = "";
	private RecordAdapter mAdapter;
	private TypeDao mTypeDao;
	/**
	 * Results of the latest search; taps on the result list index into it.
	 */
	private List<PurchaseInfo> mlist = new ArrayList<PurchaseInfo>();
    private String tk;
	private PurchaseAdapter mShopAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.fragment_purchasesearch);
		initView();
	}

	private void initView() {
		iv_purchasesearch_back = (ImageView) findViewById(R.id.iv_purchasesearch_back);
		searchEdit = (EditText) findViewById(R.id.purchasesearch_search_edit);
		purchasesearch_seachbtn = (Button) findViewById(R.id.purchasesearch_seachbtn);
		recordList = (ListView) findViewById(R.id.search_record_list);
		purchasesearch_cleanrecord = (LinearLayout) findViewById(R.id.purchasesearch_cleanrecord);
		iv_purchasesearch_back.setOnClickListener(this);
		purchasesearch_seachbtn.setOnClickListener(this);
		purchasesearch_cleanrecord.setOnClickListener(this);
		sdao = new SearchDao(this);
		mTypeDao = new TypeDao(this);
		// Read once here; later searches are stored through sdao but not added to this list.
		searchlist = sdao.queryAll();
		mAdapter = new RecordAdapter(this, searchlist);
		recordList.setAdapter(mAdapter);
		recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A visible clear-history row means the list still shows history, so position
				// indexes searchlist and the tap searches that keyword again. After a search the
				// row is hidden and position indexes mlist.
				if (purchasesearch_cleanrecord.getVisibility() == View.VISIBLE) {
					searchEdit.setText(searchlist.get(position).getContent());
					onSearch();
				} else {
					// PurchaseListAty builds its requests from this global, so it is set before
					// the activity starts.
					Appcontents.supplier_id=mlist.get(position).supplier_id;
					startActivity(new Intent(context,
							PurchaseListAty.class));
				}
			}
		});

	}

	private void onSearch() {
		// The text is trimmed, so a blank keyword is neither saved nor searched.
		editstr = searchEdit.getText().toString().trim();
		if (!editstr.equals("") && editstr.length() != 0) {

			// The saved time keeps only month, day and hour.
			SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-HH");
			Date curDate = new Date(System.currentTimeMillis());
			String timestr = formatter.format(curDate);
			// The keyword is saved before the request, whether or not it finds anything.
			sdao.insert(new Search(0, editstr, timestr));
			ThreadPoolManager.getInstance().addTask(new Runnable() {

				@Override
				public void run() {
					// intData only starts the request thread; handler1 hands its reply's data to mHandler.
					intData();
				}
			});
		}
	}
	// 采购-店铺查询
		private void intData() {
			if (NetWorkUtils.checkNetWork(context)) {
				// The text is read again from the field rather than taken from editstr.
				final String keyword = searchEdit.getText().toString()
						.trim();
				if ("".equals(keyword)) {
					Toast.makeText(context, "请输入关键字", Toast.LENGTH_LONG).show();
				} else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							ApiData.purchaseSearchAty(keyword, handler1);
						}
					}).start();
				}
			} 
		}


	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Hiding the row switches taps into result mode.
			purchasesearch_cleanrecord.setVisibility(View.GONE);
			String result = msg.obj.toString();
			// Data text "null" means no shops: mlist is emptied and a toast is shown. Otherwise
			// the adapter is rebuilt on mlist as it stands when this runs.
			if (result.trim().equals("null")) {
				mlist.clear();
				mShopAdapter = new PurchaseAdapter(mlist, context);
				recordList.setAdapter(mShopAdapter);
				Toast.makeText(context, "没有找到相关店铺", Toast.LENGTH_LONG).show();
			} else {

				mShopAdapter = new PurchaseAdapter(mlist, context);
				recordList.setAdapter(mShopAdapter);
			}
		};
	};
	
	private Handler handler1 = new HttpHandler(this) {
		@Override
		protected void succeed(String result) {
            Json json = new Json();
			try {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = json.resultJsonData(result);
				mHandler.sendMessage(msg);
				// Each result replaces the adapter. An empty list leaves the list empty.
				mlist = json.resultPurchaseAty(context, result);
				if (mlist != null) {
					mShopAdapter = new PurchaseAdapter(mlist, context);
					recordList.setAdapter(mShopAdapter);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_purchasesearch_back:
			finish();
			break;
		case R.id.purchasesearch_seachbtn:// 搜索
			onSearch();
			break;
		case R.id.purchasesearch_cleanrecord:
			// Empties the history in memory and in storage, then refreshes the history list.
			searchlist.clear();
			sdao.deleteAll();
			mAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
}
