/*
 * Shows a paged message list in a pull-to-refresh view and animates rows as they scroll into view.
 * Every load is a LoadDataThread run on a one-thread executor, which calls initData with its type.
 * initData sets pageIndex to 1 for a first load or refresh, or adds one for a next page, and
 * requests that page of number items through ApiData.newsMainAty. succeed parses the reply into
 * newmlist and posts a code to handler1, which replaces or extends the adapter. Loads start from
 * onCreate, pull down, pull up, onRestart and the public isPullToRefreshRead.
 */
package fore.micro.activity.news;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import fore.micr.R;
import fore.micro.activity.BaseActivity;
import fore.micro.adapter.NewsAdapter;
import fore.micro.config.ApiData;
import fore.micro.info.NewsInfo;
import fore.micro.net.HttpHandler;
import fore.micro.net.Json;
import fore.micro.util.NetWorkUtils;
import fore.micro.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * 消息
 * @ClassName: NewsMainAty
 */
public class NewsMainAty extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
	private Context context;
	private ImageView iv_servicenotification_back;
	private PullToRefreshListView mlistView;
	private LinearLayout servicenotif_notdata;
	
	/**
	 * mlist is the list bound to the adapter; newmlist holds the last parsed page, written in
	 * succeed and read in handler1.
	 */
	private List<NewsInfo> mlist = new ArrayList<NewsInfo>();
	private List<NewsInfo> newmlist = new ArrayList<NewsInfo>();
	private NewsAdapter madapter;
	private String tk = "";
	private ExecutorService executorService;
	
	/**
	 * The first three codes equal the load types 0, 1 and 2, so succeed's loadType 1 is sent as
	 * PAGE_NEXT_LOAD.
	 */
	public static final int FIRST_LOAD = 0;// 第一次加载
	public static final int PAGE_NEXT_LOAD = 1;// 下一页加载
	public static final int REFRESH_PULL = 2;// 刷新加载
	public static final int FIRST_REQUEST_ERROR = 3;// 第一次加载失败
	public static final int PAGE_NEXT_REQUEST_ERROR = 4;// 下一页加载失败
	public static final int REFRESH_REQUEST_ERROR = 5;// 刷新加载失败
	public static final int LOADING_FAILURE = 7;
	public static final int LOADING_SUCCESSFUL = 16;
	public static final int LOADING_SUCCESSFULONE = 8;
	public static final int LOADING_SUCCESSFULTWO = 9;
	public static final int LOADING_NEXT_PAGE_ERROR=32;
	public static final int LOADING_NEXT_PAGE=33;
	public static final int LOADING_NO_ERROR=34;
	
	public static NewsMainAty serviceNotificationAty;
	
	private int THREAD_POOL_SIZE=1;
	/**
	 * Selects the kind of load: 0 is the first load, 1 the next page and 2 a refresh. Each load
	 * keeps the value it was submitted with, and its reply is routed by it (HttpHandler.forLoad).
	 */
	private int load_type=1;
	/**
	 * pageIndex starts at 0, but initData moves it before every request, so the first request asks
	 * for page 1; number is the page size, sent as "10".
	 */
	private int pageIndex=0;
	private int number=10;
	
	public boolean isResume = false;
	/**
	 * -1 means no scroll has been recorded yet, so onScroll's first call only records positions.
	 */
	private int mFirstVisibleItem = -1;
	private int mLastVisibleItem = -1;
	
		@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_servicenotification);
		context=this.getApplicationContext();
		serviceNotificationAty = this;
		
	            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();  
	            StrictMode.setThreadPolicy(policy);  
		  // One thread, so loads move pageIndex in the order they were asked for, and one request
		  // is out at a time.
		  executorService = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
		initView();
		initonClickListener();
	        
	    firstLoadingDatas();
	    onSetListener();
	}		
	

	private void initView() {
		iv_servicenotification_back = (ImageView) findViewById(R.id.iv_servicenotification_back);
		mlistView = (PullToRefreshListView) findViewById(R.id.servicenotif_listview);
		mlistView.setOnScrollListener(this);
		servicenotif_notdata=(LinearLayout) findViewById(R.id.servicenotif_notdata);
	}

	private void initonClickListener() {
		iv_servicenotification_back.setOnClickListener(this);
	}
	
	
	private void onSetListener() {
		// 设置 可以 上下拉刷新
		mlistView.setMode(PullToRefreshBase.Mode.BOTH);
		
		mlistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Without a network no load is submitted, and onRefreshComplete closes the pull
				// indicator the gesture opened.
				if (!NetWorkUtils.checkNetWork(context)) {
					Toast.makeText(context, "没有网络!", Toast.LENGTH_LONG).show();
					mlistView.onRefreshComplete();
				} else {
					// load_type must be set before new LoadDataThread() runs, because the task
					// reads it in its field initializer.
					load_type=2;
					executorService
					.submit(new LoadDataThread());
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!NetWorkUtils.checkNetWork(context)) {
					Toast.makeText(context, "没有网络!", Toast.LENGTH_LONG).show();
					mlistView.onRefreshComplete();
				} else {
					load_type=1;
					executorService
					.submit(new LoadDataThread());
				}
			}
		});
	}

	/**
	 * Runs on the executor thread, and the type picks the pageIndex step before the request. A
	 * first load, two pull-ups and then a pull-down send pages 1, 2, 3 and 1.
	 */
	private void initData(int type) {
		if (NetWorkUtils.checkNetWork(context)) {
			if(type==0){
				isFirstLoad();
			}
			if(type==1){
				isPageNext();
			}
			if(type==2){
				isPullToRefresh();
			}
			// Both values go as strings, e.g. page "2" of size "10".
			ApiData.newsMainAty(pageIndex+"",number+"",handler.forLoad(type));
			
		}else {
			showToast("网络异常！");
		}
	}
     private class LoadDataThread implements Runnable{
		/** 提交时的加载类型 */
		private final int type=load_type;
		@Override
		public void run() {
			initData(type);
		}
    	 
     }
    /**
     * A reply that fails to parse only prints the stack trace, and no message reaches handler1.
     */
    private HttpHandler handler = new HttpHandler(this) {
		@Override
		protected void succeed(String result) {
			Json json = new Json();
			try {
				newmlist = json.resultNewsMainAty(context,result);
				// A null or empty list is reported as "all data loaded" whatever loadType is, the
				// first load included.
				if (newmlist != null && newmlist.size()>0) {
					 if(loadType==0){
						 sendToastMessage(FIRST_LOAD);
					 }
					 if(loadType==1){
						 sendToastMessage(PAGE_NEXT_LOAD);
					 }
					 if(loadType==2){ 
						 sendToastMessage(REFRESH_PULL);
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
	 * Created on the main thread while the activity is built, so these messages update the list
	 * there. First load and refresh replace the adapter. Next page appends to the existing
	 * adapter, or starts the list when no first load or refresh has delivered data.
	 */
	private Handler handler1=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Refresh and first load both drop earlier pages by binding a new adapter to newmlist.
			case REFRESH_PULL:
				mlistView.onRefreshComplete();
				mlist=newmlist;
				madapter=new NewsAdapter(mlist, context);
				mlistView.setAdapter(madapter);
				break;
			case FIRST_LOAD:
				mlistView.onRefreshComplete();
				mlist=newmlist;
				madapter=new NewsAdapter(mlist, context);
				mlistView.setAdapter(madapter);
				break;
			case PAGE_NEXT_LOAD:
				mlistView.onRefreshComplete();
				if(madapter==null){
					mlist=newmlist;
					madapter=new NewsAdapter(mlist, context);
					mlistView.setAdapter(madapter);
				}else{
					madapter.addItems(-1, newmlist);
				}
				break;
				
				// Error codes only close the pull indicator; the list keeps its items.
				case FIRST_REQUEST_ERROR:
					mlistView.onRefreshComplete();
					break;
				case PAGE_NEXT_REQUEST_ERROR:
					mlistView.onRefreshComplete();
					break;
				case REFRESH_REQUEST_ERROR:
					mlistView.onRefreshComplete();
					break;
				// An empty reply shows a short toast and leaves the list as it is.
				case LOADING_NEXT_PAGE_ERROR:
					Toast.makeText(context, "所有数据已经加载完成", Toast.LENGTH_SHORT).show();
					mlistView.onRefreshComplete();
					break;
				case LOADING_NEXT_PAGE:
					break;
				case LOADING_NO_ERROR:
					break;
			}
		}
	};
	
	public void firstLoadingDatas() {
		load_type=0;
		executorService
		.submit(new LoadDataThread());
	}
	private void isFirstLoad(){
		pageIndex=1;
	}
	private void isPageNext(){
		pageIndex++;
	}
	/**
	 * Empties the current list (on the main thread, which owns it) and restarts paging at page 1.
	 */
	public void isPullToRefresh() {
		// The clear is posted and not awaited, and pageIndex is set right away on the calling
		// thread; the refreshed page later replaces the adapter in any case.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (madapter!=null) {
					madapter.clearItems();
					madapter.notifyDataSetChanged();
				}
			}
		});
		if (madapter!=null&&madapter.getCount()>3) {
			madapter.getCount();
		}
		pageIndex=1;
	}
	/**
	 * Public refresh trigger with no network check of its own; initData checks when the task runs.
	 */
	public void isPullToRefreshRead(){
			load_type=2;
			executorService
			.submit(new LoadDataThread());
	}
	
	/**
	 * Messages are taken from handler1, so they are delivered on its thread; what is their only
	 * content.
	 */
	private void sendToastMessage(int loadingRequest) {
		Message msg = handler1.obtainMessage();
		msg.what = loadingRequest;
		handler1.sendMessage(msg);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_servicenotification_back:
			finish();
			break;
		}
	}

	/**
	 * Coming back to the screen reloads from page 1 as a refresh; with no network only the
	 * indicator is closed.
	 */
	@Override
	protected void onRestart() { 
	    	super.onRestart();	
			if (!NetWorkUtils.checkNetWork(context)) {
				Toast.makeText(context, "没有网络!", Toast.LENGTH_LONG).show();
				mlistView.onRefreshComplete();
			} else {
				load_type=2;
				executorService
				.submit(new LoadDataThread());
			}
	}

		@Override
		  public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean result;
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
					&& (KeyEvent.KEYCODE_BACK == keyCode)) {
					SharedPreferencesUtil.getInstance(context).saveMun("1");
					result = true;
				}

				else {
					result = super.onKeyDown(keyCode, event);
				}
				return result;
			}


		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}


		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// True only once an earlier call has stored both positions, so the first call animates
			// nothing.
			boolean firstScroll = mFirstVisibleItem != -1 && mLastVisibleItem != -1;
			
			// E.g. firstVisibleItem 3 with 8 visible gives lastVisibleItem 10.
			int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
			
			if (firstScroll) {
				//向上滚动时顶部新出现的条目
				for(int itemPosition = 0; firstVisibleItem + itemPosition < mFirstVisibleItem ; itemPosition ++) {
					// Scrolling up from first 5 to first 3, itemPosition 0 and 1 pass because 3
					// and 4 are below 5, so children 0 and 1 are passed with false.
					View child = view.getChildAt(itemPosition);
					
					doAnimateThree(child, false);
				}
				//向下滚动时底部新出现的条目
				for(int itemPosition = 0; lastVisibleItem - itemPosition > mLastVisibleItem ; itemPosition ++) {
					// Scrolling down from last 10 to last 12 with first 5, itemPosition 0 and 1
					// pass, giving child indices 12-0-5=7 and 12-1-5=6, each passed with true.
					View child = view.getChildAt(lastVisibleItem - itemPosition - firstVisibleItem);
					
					doAnimateThree(child, true);
				}
			}
			//记录下本次出现在屏幕上的第一个和最后一个
			mFirstVisibleItem = firstVisibleItem;
			mLastVisibleItem = lastVisibleItem;
		}


	
}
