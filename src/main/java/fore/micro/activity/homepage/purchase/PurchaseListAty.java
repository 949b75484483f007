/*
 * Shows one supplier's shop page: a header with the supplier's details and a pull-to-refresh list
 * of its goods, both requested for the supplier id in Appcontents and the agent id kept in shared
 * preferences. Header data is fetched by intTopData, and its reply goes to handler, which fills
 * the header views. List loads are queued as LoadDataThread tasks on a one-thread executor. For
 * each one, intData picks the page and starts a request thread, and the reply goes to handler2,
 * which parses the page into newmlist and posts the load type to handler1. handler1 then replaces
 * or extends the adapter and stops the refresh indicator, while onScroll animates rows that newly
 * come into view.
 */
package fore.micro.activity.homepage.purchase;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import fore.micr.R;
import fore.micro.activity.Appcontents;
import fore.micro.activity.BaseActivity;
import fore.micro.adapter.PurchaseListAdapter;
import fore.micro.config.ApiData;
import fore.micro.info.FoundInfo;
import fore.micro.net.HttpHandler;
import fore.micro.net.Json;
import fore.micro.util.NetWorkUtils;
import fore.micro.util.Options;
import fore.micro.util.SharedPreferencesUtil;
import fore.micro.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 采购-店铺
 */
public class PurchaseListAty extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener {

	private ImageView iv_purchaselist_back;
	private PullToRefreshListView mlistView;
	private PurchaseListAdapter madapter;
	/**
	 * mlist is the list the current adapter was built on; newmlist holds the page parsed from the
	 * latest reply until handler1 uses it.
	 */
	private List<FoundInfo> mlist = new ArrayList<FoundInfo>();
	private List<FoundInfo> newmlist = new ArrayList<FoundInfo>();
	private Context context;
	private LinearLayout layout;
	private ExecutorService executorService;
	private String tk;
	/**
	 * With one worker, intData calls run one after another, so pageIndex changes in the order
	 * loads were submitted.
	 */
	private int THREAD_POOL_SIZE = 1;
	/**
	 * Load types double as message codes: handler2 posts FIRST_LOAD, PAGE_NEXT_LOAD or
	 * REFRESH_PULL to handler1 as the what value, and posts LOADING_NEXT_PAGE_ERROR when a reply
	 * holds no items.
	 */
	public static final int FIRST_LOAD = 0;
	public static final int PAGE_NEXT_LOAD = 1;
	public static final int REFRESH_PULL = 2;
	public static final int FIRST_REQUEST_ERROR = 3;
	public static final int PAGE_NEXT_REQUEST_ERROR = 4;
	public static final int REFRESH_REQUEST_ERROR = 5;
	public static final int LOADING_FAILURE = 7;
	public static final int LOADING_SUCCESSFUL = 16;
	public static final int LOADING_NEXT_PAGE = 33;
	public static final int LOADING_NEXT_PAGE_ERROR = 32;
	public static final int LOADING_NO_ERROR = 34;
	/**
	 * Set on the UI thread before a LoadDataThread is submitted, which keeps it as the load's type:
	 * intData's page step and handler2's reply message follow that type.
	 */
	private int load_type = 1;
	/**
	 * Last page requested; 0 until the first load sets it to 1. First load, then two pull-ups ask
	 * for pages 1, 2 and 3, and a pull-down after that asks for page 1 again.
	 */
	private int pageIndex = 0;
	/**
	 * Sent as a string with every list request, next to the page number.
	 */
	private int number = 10;
	public boolean isResume = false;
	private CircleImageView tv_purchase_headimg;
	private TextView tv_purchase_class, tv_purchase_place, tv_purchase_num,
			tv_purchase_shopnum, tv_purchase_name;
	/**
	 * Set in onCreate, so it refers to the most recently created instance.
	 */
	public static PurchaseListAty listAty;
	private DisplayImageOptions options;// 显示图片的配置

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		listAty = this;
		setContentView(R.layout.activity_purchaselist);
		// One worker runs intData, in the order the loads were asked for. Each run starts one more
		// thread for the actual request.
		executorService = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
		// Used only when the header avatar is displayed.
		options = Options.getListOptions();
		initView();
		intTopData();
		firstLoadingDatas();
		onSetListener();
	}

	private void initView() {
		iv_purchaselist_back = (ImageView) findViewById(R.id.iv_purchaselist_backs);
		mlistView = (PullToRefreshListView) findViewById(R.id.purchaselist_listview);
		// Scroll callbacks drive the row animation in onScroll.
		mlistView.setOnScrollListener(this);
		// 头布局
		layout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.activity_purchaselist_head, null);
		tv_purchase_headimg = (CircleImageView) layout
				.findViewById(R.id.tv_purchase_topheadimg);
		tv_purchase_class = (TextView) layout
				.findViewById(R.id.tv_purchases_class);
		tv_purchase_place = (TextView) layout
				.findViewById(R.id.tv_purchases_place);
		tv_purchase_num = (TextView) layout.findViewById(R.id.tv_purchases_num);
		tv_purchase_shopnum = (TextView) layout
				.findViewById(R.id.tv_purchases_shopnum);
		tv_purchase_name = (TextView) layout
				.findViewById(R.id.tv_purchases_name);
		iv_purchaselist_back.setOnClickListener(this);
		mlistView.setMode(PullToRefreshBase.Mode.BOTH);
		// With isSelectable false, the header takes no selection or click as a list item.
		mlistView.getRefreshableView().addHeaderView(layout,null, false);
	}

	private void onSetListener() {
		mlistView.setMode(PullToRefreshBase.Mode.BOTH);
		mlistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				// Without a network the indicator is stopped here, since no reply will arrive to
				// stop it.
				if (!NetWorkUtils.checkNetWork(context)) {
					Toast.makeText(context, "没有网络!", Toast.LENGTH_LONG).show();
					mlistView.onRefreshComplete();
				} else {
					load_type = REFRESH_PULL;
					executorService.submit(new LoadDataThread());
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!NetWorkUtils.checkNetWork(context)) {
					Toast.makeText(context, "没有网络!", Toast.LENGTH_LONG).show();
					mlistView.onRefreshComplete();
				} else {
					load_type = PAGE_NEXT_LOAD;
					executorService.submit(new LoadDataThread());
				}
			}
		});
	}

	/**
	 * Runs on an executor thread. pageIndex is adjusted and kept before the request thread starts,
	 * and the reply comes back with this load's type (HttpHandler.forLoad).
	 */
	private void intData(final int type) {
		// Without a network nothing is requested and pageIndex is left as it was.
		if (NetWorkUtils.checkNetWork(context)) {
			if (type == FIRST_LOAD) {
				isFirstLoad();
			}
			if (type == PAGE_NEXT_LOAD) {
				isPageNext();
			}
			if (type == REFRESH_PULL) {
				isPullToRefresh();
			}
			// Copied to a final local so the request thread sends this load's page even if a later
			// load changes pageIndex before the thread runs.
			final int page = pageIndex;
			final Handler reply = handler2.forLoad(type);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Falls back to an empty agent id when none is stored.
					String agent_id = SharedPreferencesUtil.getInstance(
							context).getString("agent_id", "");
					ApiData.purchaseListAty(agent_id,
							Appcontents.supplier_id,
							page + "", number + "", reply);
				}
			}).start();
		} else {
			showToast("网络异常！");
		}
	}



	/**
	 * 加载第一页
	 */
	public void firstLoadingDatas() {
		load_type = FIRST_LOAD;
		executorService.submit(new LoadDataThread());
	}

	private void isFirstLoad() {
		pageIndex = 1;
	}

	private void isPageNext() {
		pageIndex++;
	}

	private void isPullToRefresh() {
		pageIndex = 1;
	}

	/**
	 * Only the what code is posted; handler1 takes the parsed page from newmlist, which handler2
	 * assigned just before calling this.
	 */
	private void sendToastMessage(int what) {
		Message msg = handler1.obtainMessage();
		msg.what = what;
		handler1.sendMessage(msg);
	}

	/**
	 * 知名货架列表页头部信息
	 */
	private void intTopData() {
		// Called only from onCreate; onRestart reloads the list but not this header.
		if (NetWorkUtils.checkNetWork(context)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String agent_id = SharedPreferencesUtil.getInstance(
							context).getString("agent_id", "");
					ApiData.purchaseListAtyTopData(agent_id,
							Appcontents.supplier_id, handler);
				}
			}).start();
		} else {
			Toast.makeText(context, "网络异常！", Toast.LENGTH_SHORT).show();
		}
	}

	private class LoadDataThread implements Runnable {
		/** 提交时的加载类型 */
		private final int type = load_type;
		@Override
		public void run() {
			intData(type);
		}
	}

	/**
	 * Handles the UI side of a finished list load, with case codes matching those that handler2
	 * passes to sendToastMessage.
	 */
	private Handler handler1 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case FIRST_LOAD:
				mlistView.onRefreshComplete();
				// After this, mlist and newmlist name the same list object, and the new adapter is
				// built on it.
				mlist = newmlist;
				madapter = new PurchaseListAdapter(mlist, context);
				mlistView.setAdapter(madapter);
				madapter.notifyDataSetChanged();

				break;
			case PAGE_NEXT_LOAD:
				mlistView.onRefreshComplete();
				// Appends to the adapter of an earlier FIRST_LOAD or REFRESH_PULL message; without
				// one this page starts the list.
				if (madapter == null) {
					mlist = newmlist;
					madapter = new PurchaseListAdapter(mlist, context);
					mlistView.setAdapter(madapter);
				} else {
					madapter.addItems(-1, newmlist);
				}
				break;

			// Like FIRST_LOAD, a pull-down drops all loaded pages and shows page 1 alone.
			case REFRESH_PULL:
				mlistView.onRefreshComplete();
				mlist = newmlist;
				madapter = new PurchaseListAdapter(mlist, context);
				mlistView.setAdapter(madapter);
				break;

			case FIRST_REQUEST_ERROR:
				mlistView.onRefreshComplete();
				break;

			case PAGE_NEXT_REQUEST_ERROR:
				mlistView.onRefreshComplete();
				break;

			case REFRESH_REQUEST_ERROR:
				mlistView.onRefreshComplete();
				break;

			// Stops the indicator but leaves the adapter and its items as they were.
			case LOADING_NEXT_PAGE_ERROR:
				Toast.makeText(context, "所有数据已经加载完成!", Toast.LENGTH_SHORT)
						.show();
				mlistView.onRefreshComplete();
				break;

			default:
				break;
			}
		};

	};

	private HttpHandler handler2 = new HttpHandler(this) {

		@Override
		protected void succeed(String result) {
		
			Json json = new Json();
			try {
				// newmlist is replaced on each reply before handler1 reads it. A JSONException
				// here posts nothing to handler1.
				newmlist = json.resultSupplierListGoodsDetalis(context, result);
				// A null or empty page is reported as LOADING_NEXT_PAGE_ERROR, whatever loadType
				// is. For a first load it also shows the "all data loaded" toast.
				if (newmlist != null && newmlist.size() > 0) {

					if (loadType == FIRST_LOAD) {
						sendToastMessage(0);
					}

					if (loadType == PAGE_NEXT_LOAD) {
						sendToastMessage(1);
					}

					if (loadType == REFRESH_PULL) {
						sendToastMessage(2);
					}

				} else {
					sendToastMessage(LOADING_NEXT_PAGE_ERROR);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	};

	/**
	 * Fills the header only when the reply code is "1" and the data is neither "[]" nor empty.
	 */
	private Handler handler = new HttpHandler(this) {
		@Override
		protected void succeed(String result) {
			System.out.println("intTopData====" + result);
			Json json = new Json();
			try {
				String code = json.resultJsonCode(result);
				if ("1".equals(code)) {
					String data = json.resultJsonData(result);
					if (!"[]".equals(data) && data.length() > 0) {
						// Every key is read before any view is set, so a missing key throws before
						// anything changes and the header stays as it was.
						JSONObject obj = new JSONObject(data);
						obj.getString("supplier_id");
						String title = obj.getString("title");
						String avatar = obj.getString("avatar");
						String total_item_num = obj.getString("total_item_num");
						String sort_name = obj.getString("sort_name");
						String province_name = obj.getString("province_name");
						String total_agent_num = obj
								.getString("total_agent_num");
						tv_purchase_class.setText(sort_name);
						tv_purchase_place.setText(province_name);
						tv_purchase_num.setText(total_item_num);
						tv_purchase_shopnum.setText(total_agent_num);
						tv_purchase_name.setText(title);
						ImageLoader.getInstance().displayImage(avatar,
								tv_purchase_headimg, options);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_purchaselist_backs:
			finish();
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to this screen reloads from page 1 and replaces the list; without a network it
		// only shows a toast.
		if (!NetWorkUtils.checkNetWork(context)) {
			Toast.makeText(context, "没有网络!", Toast.LENGTH_LONG).show();
			mlistView.onRefreshComplete();
		} else {
			load_type = FIRST_LOAD;
			executorService.submit(new LoadDataThread());
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Visible range from the previous onScroll call. Both are -1 until the first call, so that
	 * call animates nothing.
	 */
	private int mFirstVisibleItem = -1, mLastVisibleItem = -1;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		boolean shouldAnimate = mFirstVisibleItem != -1
				&& mLastVisibleItem != -1;
		// getChildAt takes indexes counted from the first visible row, hence the subtraction of
		// firstVisibleItem below.
		int lastIndex = firstVisibleItem + visibleItemCount - 1;
		if (shouldAnimate) {
			// 顶部新出现的项
			for (int i = 0; firstVisibleItem + i < mFirstVisibleItem; i++) {
				View child = view.getChildAt(i);
				doAnimateOne(child, false);
			}
			// 底部新出现的项
			for (int i = 0; lastIndex - i > mLastVisibleItem; i++) {
				View child = view.getChildAt(lastIndex - i - firstVisibleItem);
				doAnimateOne(child, true);
			}
		}

		mFirstVisibleItem = firstVisibleItem;
		mLastVisibleItem = lastIndex;
	}
}
