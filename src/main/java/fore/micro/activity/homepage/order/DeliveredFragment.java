/*
 * Shows, in a pull-to-refresh list, records that ApiData.myOrder returns for one fixed status, ten
 * per page. A first load, a pull-down or a pull-up stores its kind in load_type and submits a
 * LoadDataThread to a one-worker pool. On that worker, intData sets pageIndex and starts a request
 * thread whose reply goes to handler. handler parses the reply into newmlist and sends handler1 a
 * code that matches the load kind; handler1 then rebuilds or extends the adapter and ends the
 * refresh indicator. pageIndex, load_type and newmlist are shared between the main thread, the
 * worker and the reply path.
 */
package fore.micro.activity.homepage.order;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import fore.micr.R;
import fore.micro.adapter.SuccessAdapter;
import fore.micro.config.ApiData;
import fore.micro.info.SuccessInfo;
import fore.micro.net.HttpHandler;
import fore.micro.net.Json;
import fore.micro.util.NetWorkUtils;
import fore.micro.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class DeliveredFragment extends Fragment{
	private PullToRefreshListView mlistView;
	private SuccessAdapter madapter;
	private Context context;
	public static final int LOADING_NO_ERROR=0X22;
	private String status="2";//订单完成
	private List<SuccessInfo> mlist=new ArrayList<SuccessInfo>();
	private List<SuccessInfo> newmlist=new ArrayList<SuccessInfo>();
	/**
	 * The load kinds double as message codes, because handler1 switches on these same values.
	 * FIRST_LOAD, PAGE_NEXT_LOAD and REFRESH_PULL must therefore stay different from every other
	 * what code, such as LOADING_NEXT_PAGE_ERROR.
	 */
	public static final int FIRST_LOAD=0X0;
	public static final int PAGE_NEXT_LOAD=0X1;//下一页
	public static final int REFRESH_PULL=0X2;//下拉更新
	public static final int FIRST_REQUEST_ERROR=0X03;//网络连接错误
	public static final int PAGE_NEXT_REQUEST_ERROR=0X04;//网络错误
	public static final int REFRESH_REQUEST_ERROR=0X05;//网络错误刷新
	/** 线程池 */
	private ExecutorService executorService;
	/** 线程池尺寸 */
	private int THREAD_POOL_SIZE = 1;
	/**
	 * Written on the main thread just before each submit. LoadDataThread copies it when it is
	 * constructed, so a later write does not change a load that is already queued.
	 */
	private int load_type=PAGE_NEXT_LOAD;//加载类型
	public static final int LOADING_SUCCESSFUL = 0X10;// 加载数据成功
	public static final int LOADING_NEXT_PAGE_ERROR=0X20;//没有更多数据
	public static final int LOADING_NEXT_PAGE=0X21;//下一页
	public static final int LOADING_FAILURE=0X07;
	/**
	 * Starts at 0, and only intData changes it, on the pool's worker. Example: a first load gives
	 * 1, two pull-ups give 2 and then 3, and a pull-down goes back to 1.
	 */
	private int pageIndex=0;//获取页码
	/**
	 * Sent as the page-size argument of every request.
	 */
	private int number=10;//每页获取条目数
	public boolean isResume=false;
	private String tk;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragmentdelivered, null);
		// The application context outlives the hosting activity. It is used from background
		// threads for the network check, the preferences and the toasts.
		context=this.getActivity().getApplicationContext();
		// The pool must exist before firstLoadingDatas and the listeners run, because both submit
		// work to it. One worker, so loads move pageIndex in the order they were asked for.
		executorService = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
		initView(view);
		//获取数据
		firstLoadingDatas();
		//监听
		onSetListener();
		return view;
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		executorService.shutdown();// 每次建视图都建新线程池，旧的在视图销毁时关掉
	}
	private void initView(View view) {
		mlistView=(PullToRefreshListView) view.findViewById(R.id.delivered_listview);
	}
	/** 
     * 
     * 监听事件
     */  
	private void onSetListener() {
		// BOTH turns on pull-down (onPullDownToRefresh) and pull-up (onPullUpToRefresh) for the
		// same list.
		mlistView.setMode(PullToRefreshBase.Mode.BOTH);
	    // Set a listener to be invoked when the list should be refreshed.
	    mlistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
	        @Override
	        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	        	boolean net=NetWorkUtils.checkNetWork(context);
				if(net){
					load_type=REFRESH_PULL;
					executorService.submit(new LoadDataThread());
				}else{
					 // With no network nothing is queued, so the indicator has to be ended here or
					 // it keeps spinning.
					 Toast.makeText(context, "没有网络!",Toast.LENGTH_LONG).show();
					 mlistView.onRefreshComplete();
				} 
	        }
	        @Override
	        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	        	boolean net=NetWorkUtils.checkNetWork(context);
				if(net){
					load_type=PAGE_NEXT_LOAD;
					executorService.submit(new LoadDataThread());
				}else{
					 Toast.makeText(context, "没有网络!",Toast.LENGTH_LONG).show();
					 mlistView.onRefreshComplete();
				} 
	        }
	    });
	}
	/** 
     * 
     * 启动线程加载数据
     */  
	private class LoadDataThread implements Runnable {
		/** 提交时的加载类型 */
		private final int type = load_type;
		@Override
		public void run() {
			// 从网络获取信息
			intData(type);
		}
	}
	/** 
     * 
     * 判断加载类型
     */  
	private void intData(final int type) {
		// Checked again on the worker because the network can drop between the listener's check
		// and this run. The first load reaches this point without any earlier check.
		boolean ret=NetWorkUtils.checkNetWork(context);
		if(ret){
			// The page number is set and kept before the request thread starts; the reply comes
			// back with this load's type, after the one before it (HttpHandler.forLoad).
			if(type==FIRST_LOAD){
				isFirstLoad();
			} 
			if(type==PAGE_NEXT_LOAD){
				isPageNext();
			} 
			if(type==REFRESH_PULL){
				isPullToRefresh();
			} 
			// Copied so the request thread sends this load's page, even if a later load on the
			// worker changes pageIndex first.
			final int page=pageIndex;
			final Handler reply=handler.forLoad(type);
			// A separate thread for each request frees the single worker at once. Only the page
			// bookkeeping is serialized, not the requests themselves.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Read fresh for each request; a missing key gives an empty string.
					String agent_id = SharedPreferencesUtil.getInstance(context).getString("agent_id", "");
					ApiData.myOrder(agent_id,status,page+"",number+"",reply);
				}
			}).start();
		}else{
			 handler1.post(new Runnable() { // 提示在主线程显示
				 public void run() { Toast.makeText(context, "网络异常！", Toast.LENGTH_SHORT).show(); }
			 });
		}
	}
	/** 
     * 
     * 第一次加载数据
     */  
	public void firstLoadingDatas(){
		// Called from onCreateView once the pool exists; isFirstLoad then sets the page to 1.
		load_type=FIRST_LOAD;
		executorService.submit(new LoadDataThread());
	}
	/** 
     * 
     * 第一次加载页码
     */  
	private void isFirstLoad() {
		pageIndex=1;
	}
	/** 
     * 
     * 下一页刷新加载数据
     */  
	private void isPageNext() {
		// An empty page does not undo this increment, so the next pull-up asks for the page after
		// it.
		pageIndex=pageIndex+1;
	}
	/** 
     * 
     * 下拉刷新加载数据
     */  
	private void isPullToRefresh() {
		pageIndex=1;
	
	}
	/** 
     * 
     * 处理订单列表请求结果
     */  
	private HttpHandler handler= new HttpHandler(OrderAty.orderAty) {
			
		@Override
		protected void succeed(String result) {
			Json json=new Json();
			try {
				// Stores the parsed page in the shared field, which handler1 reads when the
				// message arrives.
				newmlist=json.resultMyOrder(context, result);
					// Null or empty means this request brought no rows, whatever its kind, and
					// only the end-of-data toast is shown. After an empty first load, madapter
					// stays null.
					if(newmlist!=null&&newmlist.size()>0){
						// loadType belongs to HttpHandler; it is read here to choose this reply's
						// message code.
						if(loadType==FIRST_LOAD){
							sendToastMessage(FIRST_LOAD);
						}
						if(loadType==PAGE_NEXT_LOAD){
							sendToastMessage(PAGE_NEXT_LOAD);
						}
						if(loadType==REFRESH_PULL){
							sendToastMessage(REFRESH_PULL);
						}
					}else{
						sendToastMessage(LOADING_NEXT_PAGE_ERROR);
					}	
			} catch (JSONException e) {
				e.printStackTrace();
				// A parse error sends no message: the list keeps its rows and only the indicator
				// ends.
				mlistView.onRefreshComplete();
			}
		}
		
	};
	/** 
     * 
     *通知ui线程更新
     */  
	private void sendToastMessage(int what) {
		// Takes a pooled message from handler1, so handleMessage runs on handler1's looper rather
		// than on the request thread.
		Message message=handler1.obtainMessage();
		message.what=what;
		handler1.sendMessage(message);
	}
	
	/**
	 * Built without a looper argument, so it binds to the looper of the thread that constructs the
	 * fragment. Every adapter and list change happens here.
	 */
	private Handler handler1=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FIRST_LOAD:
				mlistView.onRefreshComplete();
				// A first load replaces the list with the new page and builds a fresh adapter for
				// it.
				mlist=newmlist;
				madapter=new SuccessAdapter(mlist, context);
    			mlistView.setAdapter(madapter);
				break;
			case PAGE_NEXT_LOAD:
				mlistView.onRefreshComplete();
				// No adapter yet when no earlier load brought rows: this page starts the list.
				if(madapter==null){
					mlist=newmlist;
					madapter=new SuccessAdapter(mlist, context);
					mlistView.setAdapter(madapter);
				}else{
					// Otherwise the page goes to the existing adapter, and the rows already shown
					// stay.
					madapter.addItems(-1, newmlist);
				}
				break;
			case REFRESH_PULL:
				mlistView.onRefreshComplete();
				mlistView.onRefreshComplete();
				mlist=newmlist;
				madapter=new SuccessAdapter(mlist, context);
    			mlistView.setAdapter(madapter);
				break;
			// These three codes only end the refresh indicator.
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
				 Toast.makeText(context, "所有数据已经加载完成!",Toast.LENGTH_SHORT).show();
				 mlistView.onRefreshComplete();
				 break;
			}
		}
	};
}
