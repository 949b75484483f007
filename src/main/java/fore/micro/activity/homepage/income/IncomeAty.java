/*
 * Shows a paged list of income records for the agent id stored in shared preferences. Pull-down
 * reloads from page 1 and pull-up fetches the next page. A caller sets load_type and submits a
 * LoadDataThread, which captures that type. On the single worker, intData moves pageIndex and
 * starts a request thread. The HttpHandler's succeed parses the reply, fills the supplier count
 * and newmlist, and posts a code to uiHandler, which replaces or extends the adapter. Scrolling
 * animates rows that newly come into view.
 */
package fore.micro.activity.homepage.income;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import fore.micr.R;
import fore.micro.activity.BaseActivity;
import fore.micro.adapter.IncomeAdapter;
import fore.micro.config.ApiData;
import fore.micro.info.IncomeInfo;
import fore.micro.net.HttpHandler;
import fore.micro.net.Json;
import fore.micro.util.NetWorkUtils;
import fore.micro.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收益明细
 * @文件名:IncomeAty.java
 */
public class IncomeAty extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener {
	/**
	 * Set to the current instance in onCreate, so it holds the most recently created income
	 * screen.
	 */
	public static IncomeAty incomeAty ;
	private ImageView iv_income_back ;
	private TextView iv_income_num ;
	private List<IncomeInfo> mlist =new ArrayList<IncomeInfo>();
	private List<IncomeInfo> newmlist =new ArrayList<IncomeInfo>();
	private PullToRefreshListView mlistView;
	private IncomeAdapter madapter ;
	private ExecutorService executorService ;
	private int THREAD_POOL_SIZE = 1 ;
	private Context context ;
	/**
	 * Type for the next LoadDataThread to capture. Set it before constructing the task, because
	 * the task reads it only once, at construction.
	 */
	private int load_type =1;
	/**
	 * Last requested page. It is 1 after a first load or refresh and grows by one per pull-up. The
	 * FIRST_LOAD queued in onCreate runs first on the single worker, so pull-ups count on from 1.
	 */
	private int pageIndex=0;
	/**
	 * Page size sent with every request.
	 */
	private int number=10;
	
	/**
	 * The first three load types also serve as message codes. succeed forwards the reply's load
	 * type to uiHandler as msg.what.
	 */
	public static final int FIRST_LOAD =0;
	public static final int PAGE_NEXT_LOAD =1;
	public static final int REFRESH_PULL =2;
	public static final int FIRST_REQUEST_ERROR =3;
	public static final int PAGE_NEXT_REQUEST_ERROR =4;
	public static final int REFRESH_REQUEST_ERROR =5;
	
	public static final int LOADING_FAILURE = 7 ;
	public static final int LOADING_SUCCESSFUL =16 ;
	public static final int LOADING_NEXT_PAGE_ERROR =    32;	//请求成功,后续页面所有数据加载完成
	public static final int LOADING_NEXT_PAGE =            33;
	public static final int LOADING_NO_ERROR =        		34;
	public boolean isResume =false;
	
	private String tk ;
	private LinearLayout layout ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		setContentView(R.layout.activity_income);
		// Each submitted task only adjusts pageIndex, then starts its own thread for the request.
		// One worker, so the tasks run in the order they were submitted.
		executorService = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
		incomeAty = this ;
		initView();
		// Queued before onSetListener runs, so no pull task can reach the worker ahead of the
		// first load.
		firstLoadingDatas();
		onSetListener();
	}
	
	
	private void initView(){
		
		iv_income_back = (ImageView) findViewById(R.id.iv_income_back);
		iv_income_num = (TextView) findViewById(R.id.iv_income_num);
		mlistView = (PullToRefreshListView) this.findViewById(R.id.income_listview);
		mlistView.setOnScrollListener(this);
		iv_income_back.setOnClickListener(this);
	}
	
	/**
	 * 设置监听事件
	 */
	private void onSetListener(){
		// BOTH enables pull-down and pull-up, which map to onPullDownToRefresh and
		// onPullUpToRefresh below.
		mlistView.setMode(PullToRefreshBase.Mode.BOTH);
		mlistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// No request is sent here, so nothing else would end the pull indicator; it is
				// ended at once.
				if (!NetWorkUtils.checkNetWork(context)) {
					Toast.makeText(context, "没有网络!", Toast.LENGTH_LONG).show();
					mlistView.onRefreshComplete();
					return;
				}else{
					// 2 is REFRESH_PULL.
					load_type = 2 ;
					executorService.submit(new LoadDataThread());
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (!NetWorkUtils.checkNetWork(context)) {
					Toast.makeText(context, "没有网络!", Toast.LENGTH_LONG).show();
					mlistView.onRefreshComplete();
					return;
				}else{
					// 1 is PAGE_NEXT_LOAD.
					load_type = 1 ;
					executorService.submit(new LoadDataThread());
				}
			}
		});
		
	}
	
	
	/**
	 * 加载数据功能
	 */
	private void intData(final int type){
		if (NetWorkUtils.checkNetWork(context)) {
			if(type == FIRST_LOAD){
				isFirstLoad();
			}
			if(type == PAGE_NEXT_LOAD){
				isPageNext();
			} 
			if(type == REFRESH_PULL){
				isPullToRefresh();
			}
			// The request thread sends this load's page and number. Page 3 of size 10 is sent as
			// "3" and "10"; the reply comes back with this load's type (HttpHandler.forLoad).
			final int page = pageIndex;
			final Handler reply = handler.forLoad(type);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// getString is given "" as the default, used when no agent_id is stored.
					String agent_id =SharedPreferencesUtil.getInstance(context).getString("agent_id", "");
					ApiData.incomeAty(agent_id,page + "", number + "", reply);
				}
			}).start();
		}else{
			showToast("网络异常！");
		}
	}
	
	
	
	/**
	 * load_type is copied when the task is built on the submitting thread. A later change by
	 * another pull does not alter a task already queued.
	 */
	private class LoadDataThread implements Runnable{
		/** 提交时的加载类型 */
		private final int type = load_type;

		@Override
		public void run() {
			intData(type);
		}
		
	}
	
	
	/**
	 * 第一次加载
	 */
	public void firstLoadingDatas() {
		load_type = FIRST_LOAD ;
		executorService.submit(new LoadDataThread()) ;
	}
	
	/**
	 * 是否第一次加载
	 */
	private void isFirstLoad() {
		pageIndex = 1;
	}
	
	/**
	 * 是否下一页
	 */
	private void isPageNext() {
		pageIndex ++ ;
	}
	
	/**
	 * 是否下拉刷新
	 */
	public void isPullToRefresh() {
		pageIndex = 1;
	}
	
	/**
	 * 发送提示消息
	 */
	private void sendToastMessage(int messageId) {
		Message message = uiHandler.obtainMessage();
		message.what = messageId ;
		uiHandler.sendMessage(message);
	}
	
	
	/**
	 * Handles replies for all three load types. loadType is the type the reply was created for.
	 * Parsed items are left in newmlist, which uiHandler reads when the posted message arrives.
	 */
	private HttpHandler handler=new HttpHandler(this) {
		
		@Override
		protected void succeed(String response) {
			Json json=new Json();
			try {
				String resultCode = json.resultJsonCode(response);
				// Only result code "1" counts as success. Any other code shows the response's
				// message and ends the refresh.
				if ("1".equals(resultCode)) {
					String resultData = json.resultJsonData(response);
					// Success with null or empty data means there is nothing to show. The
					// all-loaded toast appears and the list keeps its items.
					if (resultData != null && resultData.length() > 0) {
						JSONObject jsonobject = new JSONObject(resultData);
						// A missing key throws JSONException, which is logged below and ends the
						// refresh.
						String income_list = jsonobject.getString("income_list");
						String supplier_num = jsonobject.getString("supplier_num");
						// supplier_num comes from the same reply as the list and goes straight
						// into the header text.
						iv_income_num.setText(supplier_num);
						newmlist = json.resultIncomeInfo(context, income_list);
						// An empty page triggers the all-loaded toast for every load type, even a
						// first load or refresh. The current list is left unchanged.
						if((newmlist != null && newmlist.size() > 0)){
							if(((loadType == FIRST_LOAD ))){
								sendToastMessage(FIRST_LOAD) ;
							}
							if(((loadType == PAGE_NEXT_LOAD ))){
								sendToastMessage(PAGE_NEXT_LOAD) ;
							}
							if(((loadType == REFRESH_PULL ))){
								sendToastMessage(REFRESH_PULL) ;
							}
						}else{
							sendToastMessage(LOADING_NEXT_PAGE_ERROR) ;
						}
					}else{
						sendToastMessage(LOADING_NEXT_PAGE_ERROR);
					}
				}else{
					showToast(json.resultJsonMsg(response));
					mlistView.onRefreshComplete();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mlistView.onRefreshComplete();
			}
		}
	};
	
	/**
	 * 读取网络数据更新UI
	 */
	private Handler uiHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FIRST_LOAD://第一次加载
				mlistView.onRefreshComplete();
				mlist = newmlist ;
				madapter = new IncomeAdapter(mlist, context);
				mlistView.setAdapter(madapter);
				
				break;
			case FIRST_REQUEST_ERROR://第一次加载请求出错
				mlistView.onRefreshComplete();
				break;
			case PAGE_NEXT_LOAD://下一页加载
				mlistView.onRefreshComplete();
				// Appends to the adapter of an earlier FIRST_LOAD or REFRESH_PULL; without one this
				// page starts the list.
				if(madapter == null){
					mlist = newmlist ;
					madapter = new IncomeAdapter(mlist, context);
					mlistView.setAdapter(madapter);
				}else{
					madapter.addItems(-1, newmlist) ;
				}
				break;
			case PAGE_NEXT_REQUEST_ERROR://下一页加载请求出错
				mlistView.onRefreshComplete();
				break;
			case REFRESH_PULL://下拉刷新
				mlistView.onRefreshComplete();
				mlist = newmlist ;
				madapter = new IncomeAdapter(mlist, context);
				mlistView.setAdapter(madapter);
				
				break;
			case REFRESH_REQUEST_ERROR://下拉刷新请求出错
				mlistView.onRefreshComplete();
				break;
			case LOADING_SUCCESSFUL://成功
				break;
			case LOADING_FAILURE:// 请求失败
				break;
			case LOADING_NO_ERROR:// 第一次进入页面
				break;
			case LOADING_NEXT_PAGE_ERROR:// 请求成功,后续页面所有数据加载完成
				Toast.makeText(context, "所有数据已经加载完成!", Toast.LENGTH_SHORT).show();
				mlistView.onRefreshComplete();
				break;
			case LOADING_NEXT_PAGE:// 下一页
				
				break;
			}
			
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_income_back:
			finish();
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
			return;
		}else{
			load_type = FIRST_LOAD ;
			executorService.submit(new LoadDataThread());
		}
    }
	
	/**
	 * Visible range from the previous onScroll call. It stays -1 until the first call, so that
	 * call animates nothing.
	 */
	private int mLastVisibleItem = -1; 
    private int mFirstVisibleItem = -1;
    

	/**
	 * Compares the new visible range with the previous one and animates only rows that were not
	 * visible before. From 5–12 to 3–10, rows 3 and 4 (children 0 and 1) get false. From 5–12 to
	 * 7–14, rows 14 and 13 get true, with child index row minus firstVisibleItem, that is 7 and 6.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		 boolean shouldAnimate = mFirstVisibleItem != -1 && mLastVisibleItem != -1; // 第一次不需要动画
	        int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;

	        if (shouldAnimate) {
	            // 向上滚动
	            int numberOfFirstVisibleItemOfLastItems = 0;
	            while (firstVisibleItem + numberOfFirstVisibleItemOfLastItems < mFirstVisibleItem) {
	                View animateView = view.getChildAt(numberOfFirstVisibleItemOfLastItems);
					doAnimateThree(animateView, false);
	                numberOfFirstVisibleItemOfLastItems ++;
	            }

	            // 向下滚动
	            int numberOfTheLastOfVisibleItems = 0;
	            while (lastVisibleItem - numberOfTheLastOfVisibleItems > mLastVisibleItem) {
	                View animateView = view.getChildAt(lastVisibleItem - numberOfTheLastOfVisibleItems - firstVisibleItem); 
					doAnimateThree(animateView, true);
	                numberOfTheLastOfVisibleItems ++;
	            }
	        }
	        mFirstVisibleItem = firstVisibleItem;
	        mLastVisibleItem = lastVisibleItem;
		
	}


	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		
	}
	

}
