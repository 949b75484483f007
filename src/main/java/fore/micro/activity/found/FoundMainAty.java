/*
 * Shows a paged, pull-to-refresh list of found items and lets the user sort or filter it through
 * two popups. Each load sets load_type and submits a LoadDataThread to a single-thread pool. That
 * task captures the type, moves pageIndex and starts a request thread whose reply reaches handler.
 * handler parses the reply into newmlist and posts a code to handler1, which on the main thread
 * replaces or extends the adapter and ends the refresh animation. The sort popup, the filter popup
 * and the sales toggle all write orderby, startprice, endprice and class_id, which every later
 * request sends, and each of them reloads from page one.
 */
package fore.micro.activity.found;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import fore.micr.R;
import fore.micro.activity.BaseActivity;
import fore.micro.adapter.FoundAdapter;
import fore.micro.adapter.PopAdapter;
import fore.micro.adapter.SectionAdapter;
import fore.micro.adapter.SectionGridAdapter;
import fore.micro.config.ApiConfig;
import fore.micro.config.ApiData;
import fore.micro.info.CategoryPopInfo;
import fore.micro.info.FoundInfo;
import fore.micro.net.HttpConnectionUtils;
import fore.micro.net.HttpHandler;
import fore.micro.net.Json;
import fore.micro.util.MD5Utils;
import fore.micro.util.NetWorkUtils;
import fore.micro.util.SharedPreferencesUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class FoundMainAty extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener
{
	private TextView tv_found_tex1,tv_found_tex2,tv_found_tex3;
	/**
	 * Static reference to the current instance, assigned in onCreate.
	 */
	public static FoundMainAty foundMainAty;
	private SectionAdapter sadapter;
	private SectionGridAdapter gdapter;
	private ListView section_list;
	private GridView section_grid;
	private PopupWindow mPopWin;
	private FoundAdapter madapter;
	/**
	 * mlist is the list handed to madapter; newmlist holds the latest parsed page until handler1
	 * takes it.
	 */
	private List<FoundInfo> mlist=new ArrayList<FoundInfo>();
	private List<FoundInfo> newmlist=new ArrayList<FoundInfo>();
	private PullToRefreshListView mlistView;
	private String[] sequence={"综合排序","佣金从高到低","佣金从低到高","价格从高到低","价格从低到高"};
	private ArrayList<String> secArr1=new ArrayList<String>();
	private Button bt_foundmain_search,bt_pop_ok;
	private ImageView iv_icon1,iv_icon2,iv_icon3;
	private LinearLayout linLayout;
	/**
	 * Chosen row per popup index: index 0 is the sort list and index 1 the category grid.
	 */
	private int[] selectPos=new int[3];

	private PopAdapter adapter;
	private EditText ed_pop_price1,ed_pop_price2;
	private TextView pop_class;
	private List<CategoryPopInfo> placelist= new ArrayList<CategoryPopInfo>();
	private int secindex=0;
	AlertDialog dialog;

	/**
	 * Flips between 1 and 2 on each tap of tv_found_tex2 and picks that tab's colour and toast.
	 */
	private int mak=1;

	/**
	 * FIRST_LOAD, PAGE_NEXT_LOAD and REFRESH_PULL are also handler1 message codes, so a successful
	 * reply is routed by the same number as its load type.
	 */
	public static final int FIRST_LOAD=0;//第一加载
	public static final int PAGE_NEXT_LOAD=1;//上拉加载更多
	public static final int REFRESH_PULL=2;//下拉刷新
	public static final int FIRST_REQUEST_ERROR=3;//第一次加载错误
	public static final int PAGE_NEXT_REQUEST_ERROR=4;//加载更多错误
	public static final int REFRESH_REQUEST_ERROR=5;//刷新加载数据 错误
	public static final int LOADING_FAILURE=7;//加载失败
	public static final int LOADING_SUCCESSFUL=16;
	public static final int LOADING_NEXT_PAGE=33;
	public static final int LOADING_NEXT_PAGE_ERROR=32;//没有数据了
	public static final int LOADING_NO_ERROR=34;
	private int THREAD_POOL_SIZE=1;
	private ExecutorService executorService;
	private Context context;
	private AlertDialog popupWindow;
	/**
	 * Set on the main thread just before each submit; LoadDataThread copies it when constructed.
	 */
	private int load_type=1;

	/**
	 * Stays 0 until the first load sets it to 1; number is the page size sent with each request.
	 */
	private int pageIndex=0;
	private int number=10;

	private String tk;//验证信息
	public boolean isResume=false;

	/**
	 * orderby is the row position picked in the sort popup; the empty strings mean no price or
	 * category filter.
	 */
	private int orderby=0;
	private String startprice="";
	private String endprice="";
	private String class_id="";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.fragment_found);

		// One pool thread runs LoadDataThread tasks, in the order submitted. Each task only starts
		// a separate request thread.
		executorService = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
		foundMainAty=this;
		// initView must run before onSetListener, which configures the mlistView found there.
		initView();
		firstLoadingDatas();
		onSetListener();
	}
	private void initView(){

		// Rows of the sort popup; a row's position is later sent as orderby.
		final String[] discounts= getResources().getStringArray(R.array.server_sort);
		for (int i = 0; i < discounts.length ; i++) {
			secArr1.add(discounts[i]);
		}

		tv_found_tex1=(TextView)findViewById(R.id.tv_found_tex1);
		tv_found_tex2=(TextView)findViewById(R.id.tv_found_tex2);
		tv_found_tex3=(TextView)findViewById(R.id.tv_found_tex3);
		linLayout=(LinearLayout)findViewById(R.id.second);
		iv_icon1=(ImageView)findViewById(R.id.iv_icon1);
		iv_icon2=(ImageView)findViewById(R.id.iv_icon2);
		iv_icon3=(ImageView)findViewById(R.id.iv_icon3);
		bt_foundmain_search=(Button)findViewById(R.id.bt_foundmain_search);


		tv_found_tex1.setOnClickListener(this);
		tv_found_tex2.setOnClickListener(this);
		tv_found_tex3.setOnClickListener(this);
		bt_foundmain_search.setOnClickListener(this);
		mlistView=(PullToRefreshListView)findViewById(R.id.found_listview);
		mlistView.setOnScrollListener(this);
	}

	private void onSetListener()
	{
		// BOTH enables pull-down for refresh and pull-up for the next page.
		mlistView.setMode(PullToRefreshBase.Mode.BOTH);
		mlistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				if (!NetWorkUtils.checkNetWork(context)) {
					Toast.makeText(context, "没有网络!", Toast.LENGTH_LONG).show();
					// Ends the pull gesture even though nothing is loaded, so the indicator does
					// not keep spinning.
					mlistView.onRefreshComplete();
				} else {
					load_type=REFRESH_PULL;
					executorService.submit(new LoadDataThread());
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				if (!NetWorkUtils.checkNetWork(context))
				{
					Toast.makeText(context, "没有网络!", Toast.LENGTH_LONG).show();
					mlistView.onRefreshComplete();
				}
				else
				{
					load_type=PAGE_NEXT_LOAD;
					executorService.submit(new LoadDataThread());
				}
			}
		});
	}
	/**
	 * The type field is initialised on the thread that constructs the task. Example: a pull-up
	 * sets 1 and submits; if a sort tap sets 2 before the pool runs that task, it still loads with
	 * 1.
	 */
	private class LoadDataThread implements Runnable{
		/** 提交时的加载类型 */
		private final int type=load_type;
		@Override
		public void run() {
			intData(type);
		}
	}
	/**
	 * type is load_type as it was when the load was submitted. It moves pageIndex first (reset to
	 * 1 for first load and refresh, +1 for the next page), then the request thread sends that page.
	 * Pages therefore start at 1. The literals 0, 1 and 2 are FIRST_LOAD, PAGE_NEXT_LOAD and
	 * REFRESH_PULL.
	 */
	private void intData(final int type){
		if (NetWorkUtils.checkNetWork(context)) {
			// Trace: the first load gives page 1, two pull-ups give 2 and then 3, and a refresh
			// returns to 1.
			if(type==0){
				isFirstLoad();
			}
			if(type==1){
				isPageNext();
			}
			if(type==2){
				isPullToRefresh();
			}
			// Copied before the thread starts, so a later pool task that moves pageIndex cannot
			// change the page this request sends.
			final int page=pageIndex;
			final Handler reply=handler.forLoad(type);
			// The HTTP call runs on its own thread, started from the pool thread. Results come
			// back through handler, with this load's type.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Read from preferences on every request; an empty string is sent if nothing
					// is stored.
					String agent_id = SharedPreferencesUtil.getInstance(context).getString("agent_id", "");
					ApiData.foundMainAty(agent_id,page+"",number+"",orderby+"",startprice,endprice,class_id,reply);
				}
			}).start();
		} else {
			showToast("网络异常！");
		}
	}
	public void firstLoadingDatas()
	{
		load_type=FIRST_LOAD;
		executorService.submit(new LoadDataThread());
	}
	/**
	 * A non-empty parsed list posts the code that matches loadType. A null or empty list posts
	 * LOADING_NEXT_PAGE_ERROR whatever the load type, so an empty first load also shows the
	 * all-loaded toast and keeps the old list. On a JSONException nothing is posted.
	 */
	private HttpHandler handler=new HttpHandler(this) {
		@Override
		protected void succeed(String result) {
			Json json=new Json();
			try {
				newmlist=json.resultFoundMainAty(context,result);

				if (newmlist !=null&&newmlist.size() > 0)
				{
					if (loadType==FIRST_LOAD)
						sendToastMessage(FIRST_LOAD);
					if (loadType==PAGE_NEXT_LOAD)
						sendToastMessage(PAGE_NEXT_LOAD);
					if (loadType==REFRESH_PULL)
						sendToastMessage(REFRESH_PULL);
				}else {
					sendToastMessage(LOADING_NEXT_PAGE_ERROR);
				}
			}catch(JSONException e) {
				e.printStackTrace();
			}
		};
	};
	private void isFirstLoad(){
		pageIndex=1;

	}
	private void isPageNext(){

		// Moves to the following page, for example from 3 to 4.
		pageIndex++;
	}
	private void isPullToRefresh(){
		// Runs on a pool thread before the request. pageIndex is reset so the refresh starts from
		// the first page; the list is left to the main thread, where the reply replaces the adapter.
		pageIndex=1;

	}

	/**
	 * handler1 is created with the activity, so its messages are handled on the main looper, where
	 * the list views may be touched.
	 */
	private void sendToastMessage(int what)
	{
		Message msg=handler1.obtainMessage();
		msg.what=what;
		handler1.sendMessage(msg);
	}
	private Handler handler1=new Handler()
	{
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
				// First load and refresh replace the adapter with newmlist, while a next page is
				// appended through addItems(-1, ...).
				case FIRST_LOAD:
					mlistView.onRefreshComplete();
					mlist=newmlist;
					madapter=new FoundAdapter(mlist,context);
					mlistView.setAdapter(madapter);
					break;
				case PAGE_NEXT_LOAD:
					mlistView.onRefreshComplete();
					// Null while no page has loaded yet, so the appended page becomes the whole
					// list.
					if(madapter==null){
						mlist=newmlist;
						madapter=new FoundAdapter(mlist,context);
						mlistView.setAdapter(madapter);
					}else{
						madapter.addItems(-1,newmlist);
					}
					break;
				case REFRESH_PULL:
					mlistView.onRefreshComplete();
					mlist=newmlist;
					madapter=new FoundAdapter(mlist,context);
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
				// Sent whenever a reply parses to no items, including the end of the pages.
				case LOADING_NEXT_PAGE_ERROR:
					Toast.makeText(context, "所有数据已经加载完成!", Toast.LENGTH_SHORT).show();
					mlistView.onRefreshComplete();
					break;
				default:
					break;
			}


		};
	};


	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.bt_foundmain_search:
				startActivity(new Intent(context,ShopSearchActivity.class));
				break;
			case R.id.tv_found_tex1:
				showSectionPop(linLayout.getWidth(), linLayout.getHeight(), 0);
				break;
			case R.id.tv_found_tex3:

				secindex=1;
				selectSecCheck(secindex);
				showScreenPop(linLayout.getWidth(),linLayout.getHeight(), 1);
				break;
			case R.id.tv_found_tex2:
				// Each tap toggles the colour and toast. Both branches then clear the sort and
				// filter fields, so the reload sends orderby 0 with no price or class.
				if(1==mak)
				{
					tv_found_tex2.setTextColor(Color.parseColor("#FF5606"));
					Toast.makeText(context,"销量排序", Toast.LENGTH_LONG).show();
					mak=2;
				}
				else if(2==mak)
				{
					tv_found_tex2.setTextColor(Color.parseColor("#4d4d4d"));
					Toast.makeText(context,"默认排序", Toast.LENGTH_LONG).show();
					mak=1;
				}
				orderby=0;
				startprice="";
				endprice="";
				class_id="";

				// mlist is cleared and madapter notified before the reload; the REFRESH_PULL reply
				// later installs a new adapter.
				load_type=REFRESH_PULL;
				if (mlist != null)
					mlist.clear();
				if (madapter != null)
					madapter.notifyDataSetChanged();
				executorService.submit(new LoadDataThread());
				break;
		}
	}
	/**
	 * Lists secArr1 with row selectPos[secindex] highlighted. A pick sets orderby to its position
	 * (row 0 is the default order), then reloads from page 1 and closes the popup.
	 */
	private void showSectionPop(int width ,int height, final int secindex) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popwindow_filter, null);
		layout.setBackgroundColor(Color.parseColor("#b0000000"));
		section_list=(ListView)layout.findViewById(R.id.section_list);
		sadapter=new SectionAdapter(context,secArr1,selectPos[secindex],secindex);
		section_list.setAdapter(sadapter);
		section_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id)
			{
				selectPos[secindex]=position;
				sadapter.notifyDataSetChanged();
				// A new adapter is built with the picked position so the highlight moves;
				// selectPos keeps it for the next opening.
				sadapter=new SectionAdapter(context, secArr1, position, secindex);
				section_list.setAdapter(sadapter);
					if(position == 0){
						tv_found_tex1.setText("综合排序");
						orderby=0;
					} else {
						tv_found_tex1.setText(secArr1.get(position));
						orderby=position;
					}
					load_type=REFRESH_PULL;
					if(mlist !=null)
						mlist.clear();
					if (madapter != null)
						madapter.notifyDataSetChanged();
					executorService.submit(new LoadDataThread());

				mPopWin.dismiss();

			}
		});
		// Focusable, with a background drawable set, which PopupWindow needs on older Android
		// releases for outside touches to dismiss it.
		mPopWin=new PopupWindow(layout, width, ViewGroup.LayoutParams.MATCH_PARENT,true);
		mPopWin.setOnDismissListener(new PopupWindow.OnDismissListener()
	{
		public void onDismiss() {

			mPopWin.dismiss();
		}
	});
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.showAsDropDown(tv_found_tex1,0,0);
		mPopWin.update();
	}
	/**
	 * Category grid plus price range. intDataClass fetches the categories asynchronously and
	 * handlerclass fills section_grid. Tapping a cell sets class_id at once, and OK validates the
	 * input before storing the prices and reloading.
	 */
	private void showScreenPop(int width ,int height, final int secindex) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popwindow_filterprice, null);
		layout.setBackgroundColor(Color.WHITE);
		section_grid=(GridView)layout.findViewById(R.id.section_grid);
		pop_class=(TextView)layout.findViewById(R.id.pop_class);
		bt_pop_ok=(Button)layout.findViewById(R.id.bt_pop_ok);
		ed_pop_price1=(EditText)layout.findViewById(R.id.ed_pop_price1);
		ed_pop_price2=(EditText)layout.findViewById(R.id.ed_pop_price2);
		intDataClass();
		section_grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id)
			{
					selectPos[secindex] = position;
					// Takes effect on tap, before OK; if the popup is closed without OK, the next
					// load still sends this class_id.
					class_id=placelist.get(position).er_class_id;
					gdapter = new SectionGridAdapter(context, placelist, position, secindex);
					section_grid.setAdapter(gdapter);
					pop_class.setText(placelist.get(position).class_name);
			}
		});
		bt_pop_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String price1=ed_pop_price1.getText().toString().trim();
				String price2=ed_pop_price2.getText().toString().trim();
				// pop_class text is set only by grid taps and must be non-empty before OK is
				// accepted.
				String class_name=pop_class.getText().toString().trim();
				if("".equals(price1))
				{
					Toast.makeText(context,"请输入 开始筛选价格！", Toast.LENGTH_LONG).show();

				}
				else if("".equals(price2))
				{
					Toast.makeText(context,"请输入 结束筛选价格！", Toast.LENGTH_LONG).show();

				}
				else if(Integer.valueOf(price1)>=Integer.valueOf(price2))
				{
					Toast.makeText(context,"请输入 开始筛选价格必须大于结束价格！", Toast.LENGTH_LONG).show();
				}
				else if("".equals(class_name))
				{
					Toast.makeText(context,"请选择商品类别！", Toast.LENGTH_LONG).show();

				}
				else
				{
					startprice=price1;
					endprice=price2;
					load_type=REFRESH_PULL;
					if(mlist!=null)
						mlist.clear();
					if (madapter!=null)
						madapter.notifyDataSetChanged();
					executorService.submit(new LoadDataThread());
					mPopWin.dismiss();
				}

			}
		});
		mPopWin=new PopupWindow(layout, width, ViewGroup.LayoutParams.MATCH_PARENT,true);
		mPopWin.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss() {
				// Index 4 matches no case, so only the shared first steps of selectSecCheck run:
				// tv_found_tex1 goes orange with the down icon.
				selectSecCheck(4);

			}
		});
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.showAsDropDown(tv_found_tex3,0,0);
		mPopWin.update();
	}
	/**
	 * m is the current time in milliseconds and suffix its last five characters. tk is signed from
	 * an empty map with m and suffix, then tk and t = m are posted to GET_FIRST_CLASS, and the
	 * reply goes to handlerclass.
	 */
	private void intDataClass() {
		if (NetWorkUtils.checkNetWork(context)) {
			String m = String.valueOf(new Date().getTime());
			String suffix =m .substring(m.length() - 5, m.length());//tk验证码
			HashMap<String, String> map = new HashMap<String, String>();
			try {
				tk = MD5Utils.getSignature(map, m, suffix);
			} catch (IOException e) {
				e.printStackTrace();
			}
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tk", tk));
			params.add(new BasicNameValuePair("t", m));
			new HttpConnectionUtils(handlerclass).post(ApiConfig.GET_FIRST_CLASS, params);
		} else {
			showToast("网络异常！");
		}
	}
	/**
	 * Code "1" means success. data is an array of objects with class_id and class_name, which
	 * rebuild placelist, and the grid of the most recently opened filter popup shows them with
	 * selectPos[1] highlighted. Any other code shows the message from the reply.
	 */
	private Handler handlerclass=new HttpHandler(this) {
		@Override
		protected void succeed(String result) {
			Json json=new Json();
			try {
				String code=json.resultJsonCode(result);
				if("1".equals(code)){
					// Emptied before refilling, so reopening the popup does not repeat categories.
					placelist.clear();
					if(gdapter!=null)
						gdapter.notifyDataSetChanged();
					String data=json.resultJsonData(result);
					JSONArray array=new JSONArray(data);
					for (int i = 0; i < array.length(); i++) {
						CategoryPopInfo info = new CategoryPopInfo();
						String class_id = array.getJSONObject(i).getString("class_id");
						String class_name = array.getJSONObject(i).getString("class_name");
						info.er_class_id=class_id;
						info.class_name = class_name;
						placelist.add(info);
					}
					gdapter = new SectionGridAdapter(context, placelist, selectPos[1], 1);
					section_grid.setAdapter(gdapter);
					System.out.println("placelist=="+placelist);
				}else {
					showToast(json.resultJsonMsg(result));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Always starts by colouring tv_found_tex1 orange with the down icon. Index 0 then shows the
	 * up icon, 1 turns tv_found_tex3 orange and 2 turns tv_found_tex2 teal; other indexes add
	 * nothing.
	 */
	protected void selectSecCheck(int index) {
		tv_found_tex1.setTextColor(Color.parseColor("#FF5606"));
		iv_icon1.setImageResource(R.drawable.down_bg);
		switch (index) {
			case 0:
				tv_found_tex1.setTextColor(Color.parseColor("#FF5606"));
				iv_icon1.setImageResource(R.drawable.up_bg);
				break;
			case 1:
				tv_found_tex3.setTextColor(Color.parseColor("#FF5606"));
				break;
			case 2:
				tv_found_tex2.setTextColor(0xff14a19c);
				break;
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView absListView, int i) {
	}
	/**
	 * Visible range from the previous onScroll call; -1 until the first call.
	 */
	private int mFirstVisibleItem = -1;
	private int mLastVisibleItem = -1;

	@Override
	public void onScroll(AbsListView listView, int first, int count, int total) {
		// Rows that enter above the old first row are animated with false, and rows that enter
		// below the old last row with true. Example: old range 3..8 and new range 5..10. The top
		// loop stops at once since 5 < 3 is false, and the bottom loop animates items 10 and 9,
		// stopping at 8.
		boolean goAfter = (mFirstVisibleItem != -1)
				&& (mLastVisibleItem != -1);
		int last = first+count-1;

		/*已经固定了一屏item，后面第一个item显示确切值，对他之后的进行动画*/
		if (goAfter) {
			for (int index = 0; (first + index) < mFirstVisibleItem; ++index) {
				View view = listView.getChildAt(index);
				doAnimateOne(view, false);
			}

			for (int index = 0; (last - index) > mLastVisibleItem; ++index) {
				// getChildAt counts from the first visible row, so first is subtracted from the
				// adapter position.
				View view = listView.getChildAt(last - index - first);
				doAnimateOne(view, true);
			}
		}

		mFirstVisibleItem = first;
		mLastVisibleItem = last;
	}
	/**
	 * Each return from the stopped state reloads page 1 with the current sort and filters.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (!NetWorkUtils.checkNetWork(context))
		{
			Toast.makeText(context, "没有网络!", Toast.LENGTH_LONG).show();
			mlistView.onRefreshComplete();
		}else
		{
			load_type=FIRST_LOAD;
			executorService.submit(new LoadDataThread());
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=false;
		 // Saves "1" through saveMun and returns true, which consumes Back, so the default Back
		 // handling that would finish the activity does not run.
		 if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
			 SharedPreferencesUtil.getInstance(context).saveMun("1");
			 result = true;
		 } else {
			 result = super.onKeyDown(keyCode, event);
		 }
		return result;
	}
}
