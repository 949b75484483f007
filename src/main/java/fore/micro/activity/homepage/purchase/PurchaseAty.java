/*
 * Shows a paged, pull-to-refresh list of purchase entries and lets the user narrow it with three
 * drop-down popups: a sort order, a two-level category and a province. Every list load takes one
 * path. A caller sets load_type and submits a LoadDataThread to the single-thread executorService.
 * intData adjusts pageIndex and sends the current filter fields (orderby, supplier_class_id,
 * sort_id, province_id) with the page on a new thread. handler parses the reply into newmlist and
 * posts a message to handler1, which replaces or extends the adapter on the main thread. The
 * popups only change those filter fields, clear mlist and submit a REFRESH_PULL load.
 */
package fore.micro.activity.homepage.purchase;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import fore.micr.R;
import fore.micro.activity.BaseActivity;
import fore.micro.adapter.MyAdapter;
import fore.micro.adapter.PurchaseAdapter;
import fore.micro.adapter.SectionAdapter;
import fore.micro.adapter.SectionGridAdapter;
import fore.micro.adapter.SubAdapter;
import fore.micro.config.ApiConfig;
import fore.micro.config.ApiData;
import fore.micro.info.CategoryPopInfo;
import fore.micro.info.PurchaseInfo;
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

public class PurchaseAty extends BaseActivity implements OnClickListener,
		OnScrollListener {
	private TextView tv_purchase_tex1, tv_purchase_tex2, tv_purchase_tex3;
	private ImageView iv_purchase_back;
	private PullToRefreshListView mlistView;
	/**
	 * Public static and set to the running instance in onCreate, so the activity can be reached
	 * without a reference being passed.
	 */
	public static PurchaseAty aty;
	private Context context;
	private PurchaseAdapter madapter;
	/**
	 * mlist is what the adapter shows, and newmlist holds the last parsed reply. On FIRST_LOAD or
	 * REFRESH_PULL, newmlist becomes mlist, so both fields point at the same list until the next
	 * reply reassigns newmlist.
	 */
	private List<PurchaseInfo> mlist = new ArrayList<PurchaseInfo>();
	private List<PurchaseInfo> newmlist = new ArrayList<PurchaseInfo>();
	private Button bt_purchase_search;
	/**
	 * mak comes from the launching Intent. tk holds the last signature computed in firstClassData
	 * or intDataClass, so it is written both from a worker thread and from the thread that opens
	 * the province popup.
	 */
	private String mak = "", tk;
	private LinearLayout linLayout;
	private ListView section_list;
	private SectionAdapter sadapter;
	private ArrayList<String> secArr1 = new ArrayList<String>();
	/**
	 * Labels for the sort popup. The index of the tapped label is sent unchanged as orderby, so
	 * reordering this array changes the requests.
	 */
	private String[] sequence = { "默认排序", "信用", "商品数量", "入驻时间", "累计销量" };
	private ArrayList<String> secArr2 = new ArrayList<String>();

	private PopupWindow mPopWin;
	private ListView lv1, lv2;
	private LinearLayout lv1_layout;
	private MyAdapter cadapter;
	private ExpandableListView category_list;
	private List<CategoryPopInfo> categorylist = new ArrayList<CategoryPopInfo>();
	private List<CategoryPopInfo> sublist = new ArrayList<CategoryPopInfo>();
	private GridView section_grid;
	private List<CategoryPopInfo> placelist = new ArrayList<CategoryPopInfo>();
	private SectionGridAdapter gdapter;
	private TextView pop_class;
	private Button bt_pop_ok, bt_place_reset;
	private SubAdapter subAdapter;

	/**
	 * Selected row per popup, indexed by secindex. showSectionPop and showPlacePop are both called
	 * with 0, so they share selectPos[0], and handlerclass also reads slot 0.
	 */
	private int[] selectPos = new int[3];
	private ExecutorService executorService;
	/**
	 * With one thread, queued loads run strictly one after another, so the pageIndex changes made
	 * in intData never overlap.
	 */
	private int THREAD_POOL_SIZE = 1;
	/**
	 * The values 0, 1 and 2 are both load types and the what codes that handler1 switches on. In
	 * handler1 the *_ERROR codes only close the refresh indicator.
	 */
	public static final int FIRST_LOAD = 0;
	public static final int PAGE_NEXT_LOAD = 1;
	public static final int REFRESH_PULL = 2;
	public static final int FIRST_REQUEST_ERROR = 3;
	public static final int PAGE_NEXT_REQUEST_ERROR = 4;
	public static final int REFRESH_REQUEST_ERROR = 5;
	public static final int LOADING_FAILURE = 7;
	public static final int LOADING_SUCCESSFUL = 16;

	public static final int LOADING_NEXT_PAGE_ERROR = 32;
	public static final int LOADING_NEXT_PAGE = 33;
	public static final int LOADING_NO_ERROR = 34;

	/**
	 * Kept by each LoadDataThread when it is submitted: intData moves pageIndex by it, and the
	 * reply comes back with it to choose how the list is updated (HttpHandler.forLoad).
	 */
	private int load_type = PAGE_NEXT_LOAD;
	/**
	 * Page number sent with each request. FIRST_LOAD and REFRESH_PULL set it to 1 and each
	 * PAGE_NEXT_LOAD adds one, so a first load followed by two pull-ups requests pages 1, 2 and 3.
	 */
	private int pageIndex = 0;
	/**
	 * Page size, sent as the number parameter with every request.
	 */
	private int number = 10;
	public boolean isResume = false;

	/**
	 * The filters are empty until a popup sets them. intData reads their current values for every
	 * load, so a filter stays in force across refreshes and paging until another choice replaces
	 * it.
	 */
	private int orderby = 0;
	private String supplier_class_id = "";
	private String sort_id = "";
	private String province_id = "";
	private String keyword = "";
	String[] groups = null;
	String[][] children = null;

	/**
	 * executorService must exist before firstLoadingDatas submits the first task, and initView
	 * must run before onSetListener so that mlistView is set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = PurchaseAty.this.getApplicationContext();
		setContentView(R.layout.activity_purchase);
		aty = this;
		mak = this.getIntent().getStringExtra("mak");
		executorService = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
		initView();
		firstLoadingDatas();
		onSetListener();
	}

	private void initView() {
		iv_purchase_back = (ImageView) findViewById(R.id.iv_purchase_back);
		tv_purchase_tex1 = (TextView) findViewById(R.id.tv_purchase_tex1);
		tv_purchase_tex2 = (TextView) findViewById(R.id.tv_purchase_tex2);
		tv_purchase_tex3 = (TextView) findViewById(R.id.tv_purchase_tex3);
		linLayout = (LinearLayout) findViewById(R.id.second_purchase);
		bt_purchase_search = (Button) findViewById(R.id.bt_purchase_search);
		mlistView = (PullToRefreshListView) findViewById(R.id.purchase_listview);
		mlistView.setOnScrollListener(this);

		// Only "1" and "2" change the back arrow; any other value, including null, keeps the
		// layout's own visibility.
		if ("1".equals(mak)) {
			iv_purchase_back.setVisibility(View.VISIBLE);
		}
		if ("2".equals(mak)) {
			iv_purchase_back.setVisibility(View.GONE);
		}

		for (int i = 0; i < sequence.length; i++) {
			secArr1.add(sequence[i]);
		}
		iv_purchase_back.setOnClickListener(this);
		tv_purchase_tex1.setOnClickListener(this);
		tv_purchase_tex2.setOnClickListener(this);
		tv_purchase_tex3.setOnClickListener(this);
		bt_purchase_search.setOnClickListener(this);

	}

	/**
	 * Mode.BOTH enables both gestures: pulling down reloads page 1, and pulling up asks for the
	 * next page. Without network the indicator is closed at once, because no reply will come to
	 * close it.
	 */
	private void onSetListener() {
		mlistView.setMode(Mode.BOTH);
		mlistView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (!NetWorkUtils.checkNetWork(context)) {
					Toast.makeText(context, "没有网络!", Toast.LENGTH_LONG).show();
					mlistView.onRefreshComplete();
				} else {
					load_type = REFRESH_PULL;
					executorService.submit(new LoadDataThread());
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_purchase_back:

			finish();
			break;
		case R.id.bt_purchase_search:
			// When the user comes back from the search screen, onRestart reloads page 1.
			startActivity(new Intent(context, PurchaseSearchAty.class));
			break;
		case R.id.tv_purchase_tex1:
			showSectionPop(linLayout.getWidth(), linLayout.getHeight(), 0);
			break;
		case R.id.tv_purchase_tex2:
			showCategoryPop(linLayout.getWidth(), linLayout.getHeight(), 0);
			break;
		case R.id.tv_purchase_tex3:
			showPlacePop(linLayout.getWidth(), linLayout.getHeight(), 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the sort popup from secArr1, highlighting selectPos[secindex]. Choosing a row stores
	 * it, rebuilds the adapter with the new highlight, shows the label on the tab and restarts the
	 * list from page 1 with that orderby. For example, tapping the second label sends orderby "1".
	 */
	private void showSectionPop(int width, int height, final int secindex) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.popwindow_filter, null);
		layout.setBackgroundColor(Color.parseColor("#b0000000"));
		section_list = (ListView) layout.findViewById(R.id.section_list);
		sadapter = new SectionAdapter(context, secArr1, selectPos[secindex],
				secindex);
		section_list.setAdapter(sadapter);
		section_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectPos[secindex] = position;
				sadapter.notifyDataSetChanged();

				sadapter = new SectionAdapter(context, secArr1, position,
						secindex);
				section_list.setAdapter(sadapter);
				tv_purchase_tex1.setText(secArr1.get(position));
				orderby = position;
				load_type = REFRESH_PULL;
				// The list is emptied and redrawn before the load, so old rows are not shown while
				// the request is pending; the REFRESH_PULL reply then installs a new adapter.
				if (mlist != null) {
					mlist.clear();
				}

				if(madapter!=null){
					madapter.notifyDataSetChanged();
				}

				executorService.submit(new LoadDataThread());
				mPopWin.dismiss();
			}
		});
		// mPopWin is shared by all three popups. Each show replaces the reference, and the item
		// handlers dismiss whichever popup is current.
		mPopWin = new PopupWindow(layout, width, LayoutParams.MATCH_PARENT,
				true);
		mPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mPopWin.dismiss();
			}
		});
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.showAsDropDown(tv_purchase_tex1, 0, 0);
		mPopWin.update();
	}

	/**
	 * lv1 gets first-level classes from firstClassData via handler2, and picking one fills lv2
	 * through secondClassData and handler3. The popup is shown before either reply arrives.
	 */
	private void showCategoryPop(int width, int height, final int secindex) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.windows_popupwindow, null);
		lv1 = (ListView) layout.findViewById(R.id.lv1);
		lv2 = (ListView) layout.findViewById(R.id.lv2);
		lv1_layout = (LinearLayout) layout.findViewById(R.id.lv_layout);
		layout.setBackgroundColor(Color.parseColor("#b0000000"));
		firstClassData();

		mPopWin = new PopupWindow(layout, width, LayoutParams.MATCH_PARENT,
				true);
		mPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mPopWin.dismiss();
			}
		});
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.showAsDropDown(tv_purchase_tex2, 0, 0);
		mPopWin.update();
	}

	/**
	 * Signs the request on a new thread. t is the current time in milliseconds as text and code is
	 * its last five digits, so a t ending in 98765 gives code "98765". tk is computed from an
	 * empty map, t and code, and then tk and t are posted.
	 */
	private void firstClassData() {
		if (NetWorkUtils.checkNetWork(context)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String t = String.valueOf(new Date().getTime());
					String code = t.substring(t.length() - 5, t.length());
					HashMap<String, String> barmap = new HashMap<String, String>();
					try {
						tk = MD5Utils.getSignature(barmap, t, code);
					} catch (IOException e) {
						e.printStackTrace();
					}
					ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("tk", tk));
					params.add(new BasicNameValuePair("t", t));
					HttpConnectionUtils client = new HttpConnectionUtils(
							handler2);
					client.post(ApiConfig.GET_FIRST_CLASS, params);
				}
			}).start();
		} else {
			Toast.makeText(context, "网络异常！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A result code of "1" with a non-empty array rebuilds categorylist in reply order. An empty
	 * array only shows a toast and leaves lv1 as it was. Any other code shows the server's
	 * message.
	 */
	private Handler handler2 = new HttpHandler(this) {
		@Override
		protected void succeed(String json) {
			System.out.println("intDataCategoryPop==" + json);
			Json result = new Json();
			JSONArray jsonArray;
			try {
				String code = result.resultJsonCode(json);
				if ("1".equals(code)) {
					String strdata = result.resultJsonData(json);
					if(!"[]".equals(strdata) && strdata.length()>0){
						jsonArray = new JSONArray(strdata);
						categorylist.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							CategoryPopInfo info = new CategoryPopInfo();
							String class_id = jsonArray.getJSONObject(i)
									.getString("class_id");
							String class_name = jsonArray.getJSONObject(i)
									.getString("class_name");
							info.supplier_class_id = class_id;
							info.class_name = class_name;
							categorylist.add(info);
						}
						cadapter = new MyAdapter(context, categorylist);

						lv1.setAdapter(cadapter);
						lv1.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {

								if (parent.getAdapter() instanceof MyAdapter) {
									cadapter.setSelectItem(position);
									cadapter.notifyDataSetChanged();
									// lv2 is hidden here, so the check below is always true. Every
									// tap therefore shows lv2, sets lv1_layout's width to 0 and
									// fetches that class's subcategories.
									lv2.setVisibility(android.view.View.INVISIBLE);
									Toast.makeText(context,
											categorylist.get(position).class_name,
											Toast.LENGTH_LONG).show();
									if (lv2.getVisibility() == android.view.View.INVISIBLE) {
										lv2.setVisibility(android.view.View.VISIBLE);
										lv1_layout.getLayoutParams().width = 0;
										// supplier_class_id is a filter from this point on, even
										// if no subcategory is chosen, and applies to the next
										// load.
										supplier_class_id = categorylist.get(
												position).supplier_class_id;
										secondClassData();
									}
								}

							}
						});
					} else {
						PurchaseAty.this.showToast("目前没有分类！ ");
					}
				} else {
					PurchaseAty.this.showToast(result.resultJsonMsg(json));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	private void secondClassData() {
		if (NetWorkUtils.checkNetWork(context)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					ApiData.secondClassData(supplier_class_id, handler3);
				}
			}).start();
		} else {
			Toast.makeText(context, "网络异常！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * sublist is cleared before the empty check. Each entry's sort_id is stored in er_class_id,
	 * which the lv2 click handler sends as sort_id.
	 */
	private Handler handler3 = new HttpHandler(this) {
		@Override
		protected void succeed(String json) {

			Json result = new Json();
			JSONArray jsonArray;
			try {
				String code = result.resultJsonCode(json);
				if ("1".equals(code)) {
					String strdata = result.resultJsonData(json);
					sublist.clear();
					if(!"[]".equals(strdata) && strdata.length()>0){
						jsonArray = new JSONArray(strdata);
						for (int i = 0; i < jsonArray.length(); i++) {
							CategoryPopInfo info = new CategoryPopInfo();
							String sort_id = jsonArray.getJSONObject(i).getString(
									"sort_id");
							String class_name = jsonArray.getJSONObject(i)
									.getString("class_name");
							info.er_class_id = sort_id;
							info.class_name = class_name;
							sublist.add(info);
						}
						subAdapter = new SubAdapter(context, sublist);
						if (subAdapter != null) {
							lv2.setAdapter(subAdapter);
							subAdapter.notifyDataSetChanged();
							lv2.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {

									String class_name = sublist.get(
											position).class_name;
									Toast.makeText(context, class_name,
											Toast.LENGTH_LONG).show();
									// Picking a subcategory sets sort_id, restarts the list from
									// page 1 with both class ids and closes the popup.
									sort_id = sublist.get(position).er_class_id;
									load_type = REFRESH_PULL;
									if (mlist != null) {
										mlist.clear();
									}

									if(madapter!=null){
										madapter.notifyDataSetChanged();
									}

									executorService.submit(new LoadDataThread());
									mPopWin.dismiss();

								}
							});
						} else {
							mPopWin.dismiss();
						}
					} else {
						PurchaseAty.this.showToast("目前没有分类！ ");
					}
				} else {
					PurchaseAty.this.showToast(result.resultJsonMsg(json));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * The grid is filled by intDataClass through handlerclass. Tapping a cell only records
	 * province_id and shows its name. The list reloads when OK is pressed, and reset clears the
	 * province and reloads.
	 */
	private void showPlacePop(int width, int height, final int secindex) {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.popwindow_filterplace, null);
		layout.setBackgroundColor(Color.WHITE);
		section_grid = (GridView) layout.findViewById(R.id.section_grid);
		pop_class = (TextView) layout.findViewById(R.id.place_class);
		bt_pop_ok = (Button) layout.findViewById(R.id.bt_place_ok);
		bt_place_reset = (Button) layout.findViewById(R.id.bt_place_reset);
		intDataClass();

		section_grid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				selectPos[secindex] = position;
				gdapter = new SectionGridAdapter(context, placelist, position,
						secindex);
				section_grid.setAdapter(gdapter);
				pop_class.setText(placelist.get(position).class_name);
				province_id = placelist.get(position).supplier_class_id;
			}
		});
		bt_pop_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String loca = pop_class.getText().toString().trim();
				// The shown name serves as the selection check: with nothing picked, OK only shows
				// a toast and no load starts.
				if ("".equals(loca)) {
					Toast.makeText(context, "请选择发货地！", Toast.LENGTH_LONG)
							.show();
				} else {
					load_type = REFRESH_PULL;
					if (mlist != null) {
						mlist.clear();
					}
					if(madapter!=null){
						madapter.notifyDataSetChanged();
					}
					executorService.submit(new LoadDataThread());
					mPopWin.dismiss();
				}
			}
		});

		bt_place_reset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reset clears province_id only; orderby and the category ids stay in force for
				// the reload.
				pop_class.setText("");
				province_id = "";

				load_type = REFRESH_PULL;
				if (mlist != null) {
					mlist.clear();
				}
				if(madapter!=null){
					madapter.notifyDataSetChanged();
				}
				executorService.submit(new LoadDataThread());
				mPopWin.dismiss();
			}
		});

		mPopWin = new PopupWindow(layout, width, LayoutParams.MATCH_PARENT,
				true);
		mPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mPopWin.dismiss();
			}
		});
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.showAsDropDown(tv_purchase_tex3, 0, 0);
		mPopWin.update();
	}

	/**
	 * Builds the same time-based tk and t as firstClassData, but on the calling thread rather than
	 * a new one; replies go to handlerclass.
	 */
	private void intDataClass() {
		if (NetWorkUtils.checkNetWork(context)) {
			String t = String.valueOf(new Date().getTime());
			String code = t.substring(t.length() - 5, t.length());
			String agent_id = SharedPreferencesUtil.getInstance(context)
					.getString("agent_id", "");
			HashMap<String, String> barmap = new HashMap<String, String>();
			try {
				tk = MD5Utils.getSignature(barmap, t, code);
			} catch (IOException e) {
				e.printStackTrace();
			}
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tk", tk));
			params.add(new BasicNameValuePair("t", t));
			HttpConnectionUtils client = new HttpConnectionUtils(handlerclass);
			client.post(ApiConfig.GETPROVINCE, params);
		} else {
			showToast("网络异常！");
		}
	}

	/**
	 * Each province_id is stored in supplier_class_id and each name in class_name, so grid clicks
	 * read the province id from supplier_class_id. The grid highlight starts from selectPos[0].
	 */
	private Handler handlerclass = new HttpHandler(this) {
		@Override
		protected void succeed(String json) {
			Json result = new Json();
			JSONArray jsonArray;
			try {
				String code = result.resultJsonCode(json);
				if ("1".equals(code)) {
					String strdata = result.resultJsonData(json);
					jsonArray = new JSONArray(strdata);
					placelist.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						CategoryPopInfo info = new CategoryPopInfo();
						String class_id = jsonArray.getJSONObject(i)
								.getString("province_id");
						String class_name = jsonArray.getJSONObject(i)
								.getString("province_name");
						info.supplier_class_id = class_id;
						info.class_name = class_name;
						placelist.add(info);
					}
					gdapter = new SectionGridAdapter(context, placelist,
							selectPos[0], 0);
					section_grid.setAdapter(gdapter);
					System.out.println("placelist==" + placelist);
				} else {
					showToast(result.resultJsonMsg(json));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * loadType carries the type that intData gave forLoad, so a non-empty result is posted as that
	 * same type. An empty or null result posts LOADING_NEXT_PAGE_ERROR whatever the type, so a
	 * filtered reload with no rows leaves the already cleared list empty. A JSONException posts
	 * nothing.
	 */
	private HttpHandler handler = new HttpHandler(this) {
		@Override
		protected void succeed(String json) {
			Json result = new Json();
			try {
				newmlist = result.resultPurchaseAty(context, json);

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
			}
		}
	};

	/**
	 * Runs on the executor thread. Network is checked first, so with no network pageIndex is left
	 * unchanged. The page and the reply handler are captured before the extra thread starts, so
	 * later loads cannot change them for this request.
	 */
	private void intData(final int type) {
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
			final int page = pageIndex;
			final Handler reply = handler.forLoad(type);

			new Thread(new Runnable() {
				@Override
				public void run() {
					ApiData.purchaseAty(orderby + "", supplier_class_id,
							sort_id, province_id, page + "", number + "",
							reply);
				}
			}).start();

		} else {
			showToast("网络异常！");
		}
	}

	/**
	 * Created in a field initializer, so it is bound to the main thread's looper and every list
	 * change happens there.
	 */
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// FIRST_LOAD and REFRESH_PULL install a fresh adapter over newmlist, dropping any
			// earlier pages.
			case FIRST_LOAD:
				mlistView.onRefreshComplete();
				mlist = newmlist;
				madapter = new PurchaseAdapter(mlist, context);
				mlistView.setAdapter(madapter);
				break;
			// Also reached for an empty first or refresh reply, not only for paging.
			case LOADING_NEXT_PAGE_ERROR:
				Toast.makeText(context, "所有数据已经加载完成!", Toast.LENGTH_SHORT)
						.show();
				mlistView.onRefreshComplete();
				break;
			case FIRST_REQUEST_ERROR:
				mlistView.onRefreshComplete();
				break;
			case PAGE_NEXT_LOAD:
				mlistView.onRefreshComplete();
				// Appends to the adapter of an earlier FIRST_LOAD or REFRESH_PULL reply (addItems is
				// given -1 as its position argument); without one this page starts the list.
				if (madapter == null) {
					mlist = newmlist;
					madapter = new PurchaseAdapter(mlist, context);
					mlistView.setAdapter(madapter);
				} else {
					madapter.addItems(-1, newmlist);
				}
				break;
			case PAGE_NEXT_REQUEST_ERROR:
				mlistView.onRefreshComplete();
				break;
			case REFRESH_PULL:
				mlistView.onRefreshComplete();
				mlist = newmlist;
				madapter = new PurchaseAdapter(mlist, context);
				mlistView.setAdapter(madapter);
				break;
			case REFRESH_REQUEST_ERROR:
				mlistView.onRefreshComplete();
				break;
			}
		}
	};

	/**
	 * Coming back to this screen, for example from the search screen, reloads from page 1 with the
	 * current filters.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (!NetWorkUtils.checkNetWork(context)) {
			Toast.makeText(context, "没有网络!", Toast.LENGTH_LONG).show();
			mlistView.onRefreshComplete();
		} else {
			load_type = FIRST_LOAD;
			executorService.submit(new LoadDataThread());
		}
	}

	/**
	 * Called from onCreate after initView, so mlistView exists before any reply reaches handler1.
	 */
	public void firstLoadingDatas() {
		load_type = FIRST_LOAD;
		executorService.submit(new LoadDataThread());
	}

	/**
	 * Used for FIRST_LOAD and has the same effect as isPullToRefresh.
	 */
	private void isFirstLoad() {
		this.pageIndex = 1;
	}

	/**
	 * Has no upper bound: pulling up after the last page still advances pageIndex, and the empty
	 * reply only shows the end toast.
	 */
	private void isPageNext() {
		pageIndex++;
	}

	/**
	 * Runs on a pool thread: only the page is reset; the reply replaces the adapter on the main thread.
	 */
	private void isPullToRefresh() {
		pageIndex = 1;
	}

	/**
	 * Runs on executorService, one at a time in the order submitted; intData itself starts one
	 * more thread for the network call.
	 */
	private class LoadDataThread implements Runnable {
		/** 提交时的加载类型 */
		private final int type = load_type;
		@Override
		public void run() {
			intData(type);
		}
	}

	/**
	 * Obtains a pooled message from handler1, so the what code is handled on the main thread.
	 */
	private void sendToastMessage(int what) {
		Message msg = handler1.obtainMessage();
		msg.what = what;
		handler1.sendMessage(msg);
	}

	/**
	 * A back key-down saves "1" through saveMun and returns true, so super.onKeyDown never sees
	 * it. Other keys and actions go to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean intercepted = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				SharedPreferencesUtil.getInstance(context).saveMun("1");
				intercepted = true;
				break;
			}
		}
		if (!intercepted) {
			intercepted = super.onKeyDown(keyCode, event);
		}
		return intercepted;
	}

	/**
	 * Both stay -1 until the first onScroll call, which only records positions without animating.
	 */
	private int mFirstVisibleItem = -1;
	private int mLastVisibleItem = -1;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Animates rows that have just come into view: rows above the previous first get
	 * doAnimateTwo(view, false), and rows below the previous last get true. For example, with a
	 * previous range of 3 to 10, a new first of 4 and 8 visible rows, last is 11. For j=0, 11 >
	 * 10, so child 11-0-4 = 7, the bottom child, is animated.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		boolean firstSlide = mFirstVisibleItem != -1 && mLastVisibleItem != -1;
		int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;

		if (firstSlide) {
			int i = 0;
			// Child i is at position firstVisibleItem + i. With a previous first of 5 and a new
			// first of 3, children 0 and 1 are animated.
			while (firstVisibleItem + i < mFirstVisibleItem) {
				View view2 = view.getChildAt(i);
				doAnimateTwo(view2, false);

				i++;
			}
			int j = 0;
			while (lastVisibleItem - j > mLastVisibleItem) {
				View view2 = view.getChildAt(lastVisibleItem - j
						- firstVisibleItem);
				doAnimateTwo(view2, true);
				j++;
			}
		}
		mFirstVisibleItem = firstVisibleItem;
		mLastVisibleItem = lastVisibleItem;
	}
}
