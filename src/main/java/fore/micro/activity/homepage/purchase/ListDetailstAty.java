/*
 * Shows one product's details with an auto-rotating picture carousel and a button that either
 * starts the agent application flow or shares the product. onCreate initializes ShareSDK and the
 * image options and binds the views. intData then fetches the details on a worker thread, using
 * agent, supplier and item ids from shared preferences. The handler fills the text views, stores
 * the share and licensing fields, collects picture URLs into adlist and, on the first load only,
 * calls initViewPager. initViewPager builds the pages and indicator dots and starts a Timer that
 * advances the pager through viewHandler. Touching the pager pauses the timer and lifting the
 * finger resumes it; the openid returned by the server decides what the submit button does.
 */
package fore.micro.activity.homepage.purchase;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.squareup.picasso.Picasso;

import fore.micr.R;
import fore.micro.activity.BaseActivity;
import fore.micro.adapter.MyAdPageAdapter;
import fore.micro.config.ApiData;
import fore.micro.info.AdsInfo;
import fore.micro.net.HttpHandler;
import fore.micro.net.Json;
import fore.micro.util.Configure;
import fore.micro.util.NetWorkUtils;
import fore.micro.util.SharedPreferencesUtil;
import fore.micro.util.ShowShare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListDetailstAty extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener, Handler.Callback, PlatformActionListener,
		View.OnTouchListener {//商品详情

	/**
	 * Tag put in arg1 of the messages built in onComplete, onCancel and onError, where arg2 then
	 * holds 1 for success, 2 for error and 3 for cancel.
	 */
	private static final int MSG_ACTION_CCALLBACK = 2;
	/**
	 * Static reference to the most recently created instance, assigned in onCreate.
	 */
	public static ListDetailstAty listDetailstAty;
	private Context context;
	private ImageView iv_purchaselist_back;
	private List<View> advPics;
	private ViewPager vp_purchaselist_viewpager;
	private LinearLayout viewpurchaselist_group;
	private List<AdsInfo> adlist = new ArrayList<AdsInfo>();
	private Button btn_Listdetailst_submit;
	private DisplayImageOptions options;
	private ImageView[] imageViews;
	private ImageView pointimg;
	private AtomicInteger what = new AtomicInteger(0);
	/**
	 * Three placeholder pages used by initViewPager when the server returns no pictures.
	 */
	private int[] adimg = { R.drawable.ico_notfind, R.drawable.ico_notfind,
			R.drawable.ico_notfind };
	/**
	 * True exactly while mTimer exists and is scheduled; startTask and stopTask test it so at most
	 * one timer runs at a time.
	 */
	private boolean isContinue = false;

	private Timer mTimer;
	private TextView tv_listdetailst_name; // 商品名称
	private TextView tv_listdetailst_retailprice; // 商品价格
	private TextView tv_listdetailst_place; // 商品产地
	private TextView tv_listdetailst_belt; // 所属
	private TextView tv_listdetailst_commision; // 商品佣金
	private LinearLayout ll_listdetailst_more; // 查看更多

	private String openid = ""; // 如果为空就跳转到引导页，如果不为空就直接弹出分享界面
	private String share_link = ""; // 内商城地址直接分享
	private String title = ""; // 标题
	private String content = ""; // 内容显示
	private String description = "";// 更多信息录入网址
	private String share_pic = ""; // 分享图片
	/**
	 * Set to 1 in onCreate and to 0 in onRestart. The response handler builds the carousel only
	 * while it is 1, so a reload after a restart refreshes the texts without building a second set
	 * of pages and dots.
	 */
	private int COUNT = 0;
	private String supplier_name = "";//供应商名称
	private String licensing_link;//授权链接
	private String shop_id;
	private String tk;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		setContentView(R.layout.activity_listdetailst);
		Configure.init(this);
		context = getApplicationContext();
		// Universal Image Loader options: one placeholder for loading, empty and failed images,
		// disk caching without memory caching, RGB_565 bitmaps and a 300 ms fade-in.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.detailnotimg)
				.showImageForEmptyUri(R.drawable.detailnotimg)
				.showImageOnFail(R.drawable.detailnotimg)
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300))

				.cacheInMemory(false).cacheOnDisc(true).build();
		listDetailstAty = this;
		COUNT = 1;
		initView();
		intData();
	}

	private void initView() {
		this.iv_purchaselist_back = (ImageView) findViewById(R.id.iv_listdetailst_back);

		this.vp_purchaselist_viewpager = (ViewPager) findViewById(R.id.vp_purchaselist_viewpager);
		this.viewpurchaselist_group = (LinearLayout) findViewById(R.id.viewpurchaselist_group);
		this.btn_Listdetailst_submit = (Button) findViewById(R.id.btn_Listdetailst_submit);
		this.ll_listdetailst_more = (LinearLayout) findViewById(R.id.ll_listdetailst_more);
		this.tv_listdetailst_name = (TextView) findViewById(R.id.tv_listdetailst_name);
		this.tv_listdetailst_retailprice = (TextView) findViewById(R.id.tv_listdetailst_retailprice);
		this.tv_listdetailst_place = (TextView) findViewById(R.id.tv_listdetailst_place);
		this.tv_listdetailst_belt = (TextView) findViewById(R.id.tv_listdetailst_belt);
		this.tv_listdetailst_commision = (TextView) findViewById(R.id.tv_listdetailst_commision);

		this.ll_listdetailst_more.setOnClickListener(this);
		this.iv_purchaselist_back.setOnClickListener(this);
		this.btn_Listdetailst_submit.setOnClickListener(this);
	}

	private void intData() {
		if (NetWorkUtils.checkNetWork(this)) {// 判断网络连接状态

			new Thread(new Runnable() {

				@Override
				public void run() {
					// Each id falls back to an empty string when it was never stored; the response
					// is delivered to handler, which does all parsing and view updates.
					String agent_id = SharedPreferencesUtil.getInstance(context).getString("agent_id","");
					String supplier_id = SharedPreferencesUtil.getInstance(context).getString("supplier_id", "");
					String item_id = SharedPreferencesUtil.getInstance(context).getString("item_id", "");
					ApiData.goodsListDetails(agent_id,supplier_id,item_id, handler);
				}
			}).start();

		} else {
			Toast.makeText(context, "网络异常！", Toast.LENGTH_SHORT).show();
		}
	}

	private Handler handler = new HttpHandler(this) {

		protected void succeed(String requestResult) {
			try {
				Json json = new Json();
				String resultCode = json.resultJsonCode(requestResult);
				if ("1".equals(resultCode)) {
					String items = json.resultJsonData(requestResult);
					
					// A "[]" or empty data string skips all parsing and leaves adlist empty, so
					// the carousel below falls back to the placeholder pages.
					if (!"[]".equals(items)&& items.length() > 0) {
						// Each getString throws JSONException when its key is missing. One absent
						// field therefore stops the rest of the update, including the carousel,
						// and the exception is only printed.
						JSONObject pubClassit = new JSONObject(items);
						pubClassit.getString("item_id");
						shop_id = pubClassit.getString("shop_id");
						title = pubClassit.getString("title"); // 商品标题
						String price = pubClassit.getString("price"); // 商品零售价
						String area = pubClassit.getString("area");
						String original_price = pubClassit
								.getString("original_price"); // 商品原价
						pubClassit.getString("num"); // 库存数量
						String supplier_id = pubClassit.getString("supplier_id");
						String commision = pubClassit.getString("commision"); // 推广佣金
						String industry_name = pubClassit.getString("industry_name"); // 所属行业
						share_link = pubClassit.getString("share_link"); // 商城商品分享链接
						supplier_name = pubClassit.getString("supplier_name");
						//如果为空就需要跳转到申请代理步骤页
						openid = pubClassit.getString("openid");
						description = pubClassit.getString("description");
						licensing_link = pubClassit.getString("licensing_link");
						tv_listdetailst_name.setText(title);
						tv_listdetailst_retailprice.setText(price);
						tv_listdetailst_place.setText(area);
						tv_listdetailst_commision.setText(commision);
						tv_listdetailst_belt.setText(industry_name);
						String images = pubClassit.getString("images");

						// images is a JSON array of objects with a pic field, and each element
						// becomes one AdsInfo in adlist. share_pic is overwritten from element 0
						// on every pass, so it ends up as the first picture; an empty array leaves
						// it unchanged.
						JSONArray jsonArray = new JSONArray(images);// 商品图片
						for (int i = 0; i < jsonArray.length(); i++) {
							AdsInfo ads = new AdsInfo();
							String pic = jsonArray.getJSONObject(i).getString(
									"pic");
							share_pic = jsonArray.getJSONObject(0).getString(
									"pic");
							ads.pic = pic;

							adlist.add(ads);
						}
						// The same empty-openid test decides the branch in onClick: empty labels
						// the button for applying as an agent, anything else for distributing.
						if("".equals(openid)){
							btn_Listdetailst_submit.setText("申请代理");
						}else{
							btn_Listdetailst_submit.setText("立即分销");
						}
					}

					// True only for the load started from onCreate; see COUNT.
					if (COUNT == 1) {
						initViewPager(); // 初始化图片轮播
					}

				} else {
					showToast(json.resultJsonMsg(requestResult));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_listdetailst_back:
			finish();
			break;

		case R.id.ll_listdetailst_more:
			// description holds the address that MoredescriptionAty loads into its WebView.
			startActivity(new Intent(context, MoredescriptionAty.class).putExtra("url",description));
			break;
		case R.id.btn_Listdetailst_submit:
			if ("".equals(openid)) {
				// The guide screen receives licensing_link under the share_link key, so sharing
				// from there uses the licensing link instead of the product link.
				startActivity(new Intent(context, AuthorizedguideAty.class).putExtra("title",title)
						.putExtra("shop_id", shop_id)
						.putExtra("share_link", licensing_link)
						.putExtra("share_pic", share_pic)
						.putExtra("supplier_name", supplier_name));
			} else {
				ShowShare share = new ShowShare(context);
				share.setShowShare(context, title, title, title, share_link,
						share_pic);
			}
			break;

		default:
			break;
		}
	}

	private void initViewPager() {
		advPics = new ArrayList<View>();
		// With no server pictures, three placeholder pages are shown. Otherwise there is one page
		// per picture, loaded by Picasso with a placeholder shown while loading or on error.
		if (adlist.size() == 0) {

			for (int i = 0; i < adimg.length; i++) {
				ImageView img = new ImageView(context);
				img.setBackgroundResource(adimg[i]);
				advPics.add(img);
			}
		} else {
			for (int i = 0; i < adlist.size(); i++) {
				ImageView img = new ImageView(context);
				img.setTag(adlist.get(i).link);
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				Picasso.with(context).load(adlist.get(i).pic)
						.placeholder(R.drawable.detailnotimg)
						.error(R.drawable.detailnotimg).into(img);
				advPics.add(img);
			}

		}
		// One indicator dot per page with the first one lit. Margins are in pixels: 5 left and
		// right, 3 top, 10 bottom.
		imageViews = new ImageView[advPics.size()];
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(5, 3, 5, 10);

		for (int i = 0; i < advPics.size(); i++) {
			pointimg = new ImageView(context);
			pointimg.setLayoutParams(layoutParams);
			imageViews[i] = pointimg;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.ad_gallery_on);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.ad_gallery_off);
			}
			viewpurchaselist_group.addView(imageViews[i]);
		}

		vp_purchaselist_viewpager.setAdapter(new MyAdPageAdapter(advPics));
		// Auto-rotation starts only here, after the pages and dots exist.
		startTask();
		vp_purchaselist_viewpager.setOnTouchListener(this);
		vp_purchaselist_viewpager.setOnPageChangeListener(this);

	}

	/**
	 * Does nothing unless a timer is running, so calling it twice or before startTask has no
	 * effect.
	 */
	private void stopTask() {
		if (isContinue) {
			isContinue = false;
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	protected void onDestroy() {
		stopTask();// 离开界面后轮播不再运行
		super.onDestroy();
	}

	/**
	 * Does nothing while a timer already runs. The first tick comes after 3 seconds and then every
	 * 4 seconds. Each tick reads the current index on the timer thread and posts index plus one to
	 * viewHandler, which changes the page on the main thread; on page 1, for example, the tick
	 * sends 2.
	 */
	private void startTask() {
		if (!isContinue) {
			isContinue = true;
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					int position = vp_purchaselist_viewpager.getCurrentItem();
					viewHandler.sendEmptyMessage(position + 1);
				}
			}, 3 * 1000, 4 * 1000);
		}

	}

	// 循环handler
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what carries the target page index computed by the timer task.
			vp_purchaselist_viewpager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	@Override
	public void onPageScrollStateChanged(int status) {
		// When the pager becomes idle on the last page, a return to page 0 is posted after 5
		// seconds. When it becomes idle on page 0, a move to page 1 is posted after 5 seconds.
		// When a drag starts on page 0, a move to page 1 follows after 4 seconds. With three
		// pages, getCount() - 1 is 2, so settling on page 2 schedules the jump back to 0.
		switch (status) {
		case ViewPager.SCROLL_STATE_IDLE:
			boolean isScrolled = false;
			if (vp_purchaselist_viewpager.getCurrentItem() == vp_purchaselist_viewpager
					.getAdapter().getCount() - 1
					&& !isScrolled) {
				new android.os.Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						vp_purchaselist_viewpager.setCurrentItem(0);
					}
				}, 5000);
			}

			if (vp_purchaselist_viewpager.getCurrentItem() == 0) {
				new android.os.Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						vp_purchaselist_viewpager.setCurrentItem(1);
					}
				}, 5000);
			}
			break;
		case ViewPager.SCROLL_STATE_DRAGGING:

			if (vp_purchaselist_viewpager.getCurrentItem() == 0) {
				new android.os.Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						vp_purchaselist_viewpager.setCurrentItem(1);
					}
				}, 4000);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int positon) {
		// The position is reduced modulo the page count before a dot is lit; for example, position
		// 4 with 3 pages lights dot 1 and switches every other dot off.
		int i = positon % advPics.size();
		for (int j = 0; j < imageViews.length; j++) {
			imageViews[i].setBackgroundResource(R.drawable.ad_gallery_on);
			if (i == j) {
			} else {
				imageViews[j].setBackgroundResource(R.drawable.ad_gallery_off);
			}

		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the details when the stopped activity returns to the foreground. COUNT is
		// cleared in the same main-thread call, before the response is handled, so the carousel is
		// not rebuilt.
		intData();
		COUNT = 0;
	}

	@Override
	public boolean onTouch(View v, final MotionEvent event) {
		// 如果手指压下，则停止轮播
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			stopTask();
		}
		// 如果手指抬起，则启动轮播
		if (event.getAction() == MotionEvent.ACTION_UP) {
			startTask();
		}
		// Returning false leaves the event to the ViewPager, so swiping still works while the
		// timer is paused.
		return false;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.arg1) {
		case MSG_ACTION_CCALLBACK: {
		}

		}
		switch (msg.arg2) {
		case 1: {
			// 成功
		}
			break;
		case 2: {
			// 失败
		}
			break;
		case 3: {
			// 取消
		}
			break;
		}
		return false;
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		Message msg = new Message();
		msg.arg1 = MSG_ACTION_CCALLBACK;
		msg.arg2 = 1;
		msg.obj = platform;
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Message msg = new Message();
		msg.arg1 = MSG_ACTION_CCALLBACK;
		msg.arg2 = 3;
		msg.obj = platform;
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		Message msg = new Message();
		msg.arg1 = MSG_ACTION_CCALLBACK;
		msg.arg2 = 2;
		msg.obj = t;
	}

}
