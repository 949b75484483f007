/*
 * Shows a paged, pull-to-refresh list of suppliers for the agent id stored in shared preferences.
 * Every load is a LoadDataThread job on a single-thread executor: it sets pageIndex for its load
 * type, then starts a network thread that calls ApiData.suppliersAty with the page and page size.
 * The reply arrives in handler.succeed, which parses it into newmlist and posts a message code to
 * handler1. handler1 then replaces or extends the adapter. newmlist is the hand-off between the
 * two handlers, and load_type must be set before each LoadDataThread is created.
 */
package fore.micro.activity.homepage.suppliers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import fore.micr.R;
import fore.micro.activity.BaseActivity;
import fore.micro.adapter.SuppliersAdapter;
import fore.micro.config.ApiData;
import fore.micro.info.SuppliersInfo;
import fore.micro.net.HttpHandler;
import fore.micro.net.Json;
import fore.micro.util.NetWorkUtils;
import fore.micro.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class SuppliersAty extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener {
	private Context context;
	private PullToRefreshListView mlistView;
	private ImageView iv_suppliers_back;
	private SuppliersAdapter madapter;
	private List<SuppliersInfo> mlist = new ArrayList<>();
	private List<SuppliersInfo> newmlist = new ArrayList<>();
	private String tk;
	private ExecutorService executorService;
	/**
	 * One worker thread, so load jobs run in the order they are submitted and their pageIndex
	 * updates never interleave.
	 */
	private int THREAD_POOL_SIZE = 1;// 一个线程：按提交的先后加载
	public static final int FIRST_LOAD = 0;// 当前是第一次加载
	public static final int PAGE_NEXT_LOAD = 1;// 当前向下加载下一页
	public static final int REFRESH_PULL = 2;// 当前下拉刷新
	public static final int FIRST_REQUEST_ERROR = 3; // （第一次加载失败）
	public static final int PAGE_NEXT_REQUEST_ERROR = 4;// （翻页加载失败）
	public static final int REFRESH_REQUEST_ERROR = 5;// （刷新加载失败）
	public static final int LOADING_FAILURE = 7;
	public static final int LOADING_NEXT_PAGE_ERROR = 32;// 已经没数据了
	public static final int LOADING_NEXT_PAGE = 33;
	public static final int LOADING_NO_ERROR = 34;
	public static final int LOADING_SUCCESSFUL = 16;
	/**
	 * LoadDataThread reads this only when it is constructed, so callers set it just before
	 * submitting.
	 */
	private int load_type = PAGE_NEXT_LOAD;// 加载数据类型
	/**
	 * The 1-based page sent to the server. First load and refresh reset it to 1, and each
	 * next-page load increments it before the request.
	 */
	private int pageIndex = 0;// 当前加载到第几页
	private int number = 10;// 每页加载多少条数据

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		// The executor must exist before firstLoadingDatas submits the first job.
		executorService = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
		setContentView(R.layout.activity_suppliers);
		initView();
		firstLoadingDatas();
		onSetListener();
	}

	private void initView() {
		mlistView = (PullToRefreshListView) findViewById(R.id.suppliers_listview);
		mlistView.setOnScrollListener(this);
		iv_suppliers_back = (ImageView) findViewById(R.id.iv_suppliers_back);
		iv_suppliers_back.setOnClickListener(this);
	}

	private void onSetListener() {
		// BOTH turns on pull-down (refresh) and pull-up (next page).
		mlistView.setMode(PullToRefreshBase.Mode.BOTH);
		mlistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!NetWorkUtils.checkNetWork(context)) {
					Toast.makeText(context, "没有网络!", Toast.LENGTH_LONG).show();
					// No load is submitted here, so the refresh indicator has to be ended at once
					// or it would keep spinning.
					mlistView.onRefreshComplete();
				} else {
					load_type = REFRESH_PULL;// 当前下拉刷新
					executorService.submit(new LoadDataThread());
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!NetWorkUtils.checkNetWork(context)) {
					Toast.makeText(context, "没有网络!", Toast.LENGTH_LONG).show();
					mlistView.onRefreshComplete();
				} else {
					load_type = PAGE_NEXT_LOAD;// 当前向下加载下一页
					executorService.submit(new LoadDataThread());
				}
			}
		});
	}

	private class LoadDataThread implements Runnable {
		/**
		 * Captured when the job is built, so a later change to load_type before run() cannot
		 * change what this job loads.
		 */
		private final int type = load_type;// 提交时的加载类型
		@Override
		public void run() {
			intData(type);
		}
	}

	/**
	 * Parses the reply into newmlist and maps the load type carried by this handler to a message
	 * for handler1. A null or empty list becomes LOADING_NEXT_PAGE_ERROR, whatever the load type,
	 * so an empty first page also shows the all-loaded toast.
	 */
	private HttpHandler handler = new HttpHandler(this) {
		@Override
		protected void succeed(String result) {
			System.out.println("SuppliersAty==++++++" + result);
			Json mJson = new Json();
			try {
				newmlist = mJson.resultSuppliersAty(context, result);
				if (newmlist != null && newmlist.size() > 0) {
					if (loadType == FIRST_LOAD) {
						sendToastMessage(FIRST_LOAD);
					}
					if (loadType == PAGE_NEXT_LOAD) {
						sendToastMessage(PAGE_NEXT_LOAD);
					}
					if (loadType == REFRESH_PULL) {
						sendToastMessage(REFRESH_PULL);
					}
				} else {
					sendToastMessage(LOADING_NEXT_PAGE_ERROR);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// On a parse failure no message is posted, so the refresh indicator is ended here
				// instead.
				mlistView.onRefreshComplete();
			}
		}
	};
	/**
	 * Applies a parsed result. FIRST_LOAD and REFRESH_PULL replace the list with a new adapter,
	 * and PAGE_NEXT_LOAD appends to the existing adapter. Every named case ends the refresh
	 * indicator.
	 */
	private Handler handler1 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case FIRST_LOAD:
				mlistView.onRefreshComplete();
				mlist = newmlist;
				madapter = new SuppliersAdapter(mlist, context);
				mlistView.setAdapter(madapter);
				break;
			case PAGE_NEXT_LOAD:
				mlistView.onRefreshComplete();
				if (madapter == null) {// 之前的加载没有数据时还没有适配器
					mlist = newmlist;
					madapter = new SuppliersAdapter(mlist, context);
					mlistView.setAdapter(madapter);
				} else {
					madapter.addItems(-1, newmlist);
				}
				break;
			case REFRESH_PULL:
				mlistView.onRefreshComplete();
				mlist = newmlist;
				madapter = new SuppliersAdapter(mlist, context);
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
			case LOADING_NEXT_PAGE_ERROR:
				Toast.makeText(context, "所有数据已经加载完成!", Toast.LENGTH_SHORT).show();
				mlistView.onRefreshComplete();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Runs on the executor thread. It adjusts pageIndex for the type, fixes the page number and a
	 * reply handler for this type, then makes the request on a separate thread.
	 */
	private void intData(final int type) {
		if (NetWorkUtils.checkNetWork(context)) {
			if (type == FIRST_LOAD)
				isFirstLoad();
			if (type == PAGE_NEXT_LOAD)
				isPageNext();
			if (type == REFRESH_PULL)
				isPullToRefresh();
			// Copied before the thread starts, so a later load changing pageIndex cannot alter
			// this request. Example: after the first load pageIndex is 1, and a pull-up makes it 2
			// and requests page 2 with 10 items.
			final int page = pageIndex;
			final Handler reply = handler.forLoad(type);// 返回按这次加载的类型处理
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Falls back to an empty agent id when none is stored.
					String agent_id = SharedPreferencesUtil.getInstance(
							SuppliersAty.this.context).getString("agent_id", "");
					ApiData.suppliersAty(agent_id,
							new StringBuilder(String.valueOf(page))
									.toString(), new StringBuilder(
									String.valueOf(number)).toString(), reply);
				}
			}).start();
		} else {
			showToast("网络异常！");
		}
	}

	public void firstLoadingDatas() {
		load_type = FIRST_LOAD;// 当前是第一次加载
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

	private void sendToastMessage(int flag) {
		android.os.Message msg = handler1.obtainMessage();
		msg.what = flag;
		handler1.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_suppliers_back:
			finish();
			overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (!NetWorkUtils.checkNetWork(context)) {
			Toast.makeText(context, "没有网络!", Toast.LENGTH_LONG).show();
			mlistView.onRefreshComplete();
		} else {
			load_type = FIRST_LOAD;// 当前是第一次加载
			executorService.submit(new LoadDataThread());
		}
	}

	public boolean isResume = false;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private int mFirstVisibleItem = -1;
	private int mLastVisibleItem = -1;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True only once an earlier call has recorded a visible range, so the very first call
		// animates nothing.
		boolean isfirst = (mFirstVisibleItem != -1) && (mLastVisibleItem != -1);
		int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
		if (isfirst) {
			// 顶部新出现的条目
			for (int i = 0; (firstVisibleItem + i) < mFirstVisibleItem; i++) {
				View cell = view.getChildAt(i);
				doAnimateThree(cell, false);
			}
			// 底部新出现的条目
			for (int i = 0; (lastVisibleItem - i) > mLastVisibleItem; i++) {
				View cell = view
						.getChildAt(lastVisibleItem - i - firstVisibleItem);
				doAnimateThree(cell, true);
			}
		}
		// Kept for comparison on the next scroll callback.
		mFirstVisibleItem = firstVisibleItem;
		mLastVisibleItem = lastVisibleItem;
	}
}
