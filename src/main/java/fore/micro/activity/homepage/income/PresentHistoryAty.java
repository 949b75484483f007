/*
 * Shows a paged history list requested with the stored agent id and Appcontents.supplier_id.
 * Pull-down reloads page 1 and pull-up fetches the next page. A caller sets load_type and submits
 * a LoadDataThread, which captures it. On the single worker, intData moves pageIndex and starts a
 * request thread. succeed parses the whole response with Json.resultPresentHistory into newmlist
 * and posts a code to uiHandler, which builds or extends the adapter. succeed makes no separate
 * result-code check, and nothing reloads on restart.
 */
package fore.micro.activity.homepage.income;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import fore.micr.R;
import fore.micro.activity.Appcontents;
import fore.micro.adapter.PresentHistoryAdapter;
import fore.micro.config.ApiData;
import fore.micro.info.PresentHistoryInfo;
import fore.micro.net.HttpHandler;
import fore.micro.net.Json;
import fore.micro.util.NetWorkUtils;
import fore.micro.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class PresentHistoryAty extends Activity implements View.OnClickListener {
	
	private ImageView iv_presenthistory_back ;
	private List<PresentHistoryInfo> mlist =new ArrayList<PresentHistoryInfo>();
	private List<PresentHistoryInfo> newmlist =new ArrayList<PresentHistoryInfo>();
	private PullToRefreshListView mlistView;
	private PresentHistoryAdapter madapter ;
	private ExecutorService executorService ;
	private int THREAD_POOL_SIZE = 1 ;
	private Context context ;
	/**
	 * Type for the next LoadDataThread to capture. It must be set before the task is constructed.
	 */
	private int load_type =1;
	/**
	 * Last requested page. It is 1 after a first load or refresh and grows by one per pull-up. The
	 * first load queued in onCreate runs first on the single worker.
	 */
	private int pageIndex=0;
	/**
	 * Page size sent with every request.
	 */
	private int number=10;
	
	/**
	 * The first three load types double as the msg.what codes that succeed posts to uiHandler.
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
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_presenthistory);
		context = this;
		// Each submitted task only adjusts pageIndex, then starts its own thread for the request.
		// One worker, so the tasks run in the order they were submitted.
		executorService = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
		intView();
		// Queued before the pull listeners exist, so the first load always reaches the worker
		// first.
		firstLoadingDatas();
		onSetListener();
	}
	
	
	
	private void intView(){
		iv_presenthistory_back = (ImageView) findViewById(R.id.iv_presenthistory_back);
		mlistView = (PullToRefreshListView) this.findViewById(R.id.presenthistory_listview);
		mlistView.setMode(PullToRefreshBase.Mode.BOTH);
		iv_presenthistory_back.setOnClickListener(this);
	}
	
	/**
	 * 设置监听事件
	 */
	private void onSetListener(){
		mlistView.setMode(PullToRefreshBase.Mode.BOTH);
		mlistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// No request is sent here, so the pull indicator is ended at once.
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
			// The request thread sends this load's page, and reads number and
			// Appcontents.supplier_id when it runs. Whatever supplier_id holds at that moment is
			// what gets sent; the reply comes back with this load's type (HttpHandler.forLoad).
			final int page = pageIndex;
			final Handler reply = handler.forLoad(type);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					String agent_id =SharedPreferencesUtil.getInstance(context).getString("agent_id", "");
					ApiData.presentHistoryAty(agent_id,Appcontents.supplier_id,page + "", number + "", reply);
				}
			}).start();
		}else{
			// The executor's worker has no Looper, so the toast is posted to the main thread.
			runOnUiThread(new Runnable() { // 提示在主线程显示
				public void run() { Toast.makeText(context, "网络异常！", Toast.LENGTH_SHORT).show(); }
			});
		}
	}
	
	
	
	/**
	 * Copies load_type at construction on the submitting thread. A queued task keeps its type even
	 * if another pull changes load_type.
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
		// Called from onCreate. Reloads from page 1 and replaces the list through the FIRST_LOAD
		// message.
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
	private void isPullToRefresh() {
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
	 * loadType is the type this reply was created for. A non-empty list is routed by that type. A
	 * null or empty list shows the all-loaded toast for every type and leaves the list as it is. A
	 * JSONException only ends the refresh indicator.
	 */
	private HttpHandler handler=new HttpHandler(this) {
		
		@Override
		protected void succeed(String response) {
			Json json=new Json();
			try {
				newmlist = json.resultPresentHistory(context,response) ;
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
				madapter = new PresentHistoryAdapter(mlist, context);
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
					madapter = new PresentHistoryAdapter(mlist, context);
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
				mlist = newmlist;
				madapter = new PresentHistoryAdapter(mlist, context);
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
		case R.id.iv_presenthistory_back:
			finish();
			break;

		default:
			break;
		}
		
	}
	

}
