/*
 * Home screen. On create it fetches the agent's home data on a worker thread. handler's succeed
 * fills the income figures, stores the server version and update text in shared static fields, and
 * rebuilds the advert pager with one indicator dot per advert. If the server version is newer it
 * offers an update, once per process. The grid buttons open the feature screens. The scan button
 * starts an external scanner, and a successful scan opens the captured URL in a web view screen.
 * The back key is consumed instead of closing the screen.
 */
package fore.micro.activity.homepage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import fore.micr.R;
import fore.micro.activity.AdvertisingDisplayAty;
import fore.micro.activity.Appcontents;
import fore.micro.activity.BaseActivity;
import fore.micro.activity.homepage.count.CountAty;
import fore.micro.activity.homepage.income.IncomeAty;
import fore.micro.activity.homepage.order.OrderAty;
import fore.micro.activity.homepage.purchase.PurchaseAty;
import fore.micro.activity.homepage.qrcode.CaptureWebViewAty;
import fore.micro.activity.homepage.suppliers.SuppliersAty;
import fore.micro.activity.my.SystemUpdateAty;
import fore.micro.adapter.MyAdPageAdapter;
import fore.micro.config.ApiData;
import fore.micro.info.AdsInfo;
import fore.micro.info.GlobalInfo;
import fore.micro.net.HttpHandler;
import fore.micro.net.Json;
import fore.micro.util.NetWorkUtils;
import fore.micro.util.Options;
import fore.micro.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomePageMainAty extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	/** 扫一扫请求码 */
	private static final int REQUEST_SCAN = 1;
	/** 本次运行是否已经提示过更新 */
	private static boolean isUpdateAsked = false;
	private Context context;
	private TextView tv_home_weekincome, tv_home_totalincome;
	private TextView tv_home_suppliers, tv_home_purchase, tv_home_order, tv_home_income,
			tv_home_count, tv_home_partner, tv_home_scan;
	private ViewPager vp_home_viewpager;
	// 圆点容器
	private LinearLayout home_viewGroup;
	// 圆点对象
	private ImageView[] imageViews;
	/**
	 * Refilled in place from each successful response; initViewPager reads it.
	 */
	private List<AdsInfo> adlist = new ArrayList<AdsInfo>();
	/**
	 * Replaced with a new list on each rebuild, so the previous adapter keeps its own pages.
	 */
	private List<View> advPics = new ArrayList<View>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_homepage);
		initView();
		initonClickListener();
		intData();
	}

	private void initView() {
		tv_home_weekincome = (TextView) findViewById(R.id.tv_home_weekincome);
		tv_home_totalincome = (TextView) findViewById(R.id.tv_home_totalincome);
		tv_home_suppliers = (TextView) findViewById(R.id.tv_home_suppliers);
		tv_home_purchase = (TextView) findViewById(R.id.tv_home_purchase);
		tv_home_order = (TextView) findViewById(R.id.tv_home_order);
		tv_home_income = (TextView) findViewById(R.id.tv_home_income);
		tv_home_count = (TextView) findViewById(R.id.tv_home_count);
		tv_home_partner = (TextView) findViewById(R.id.tv_home_partner);
		tv_home_scan = (TextView) findViewById(R.id.tv_home_scan);
		vp_home_viewpager = (ViewPager) findViewById(R.id.vp_home_viewpager);
		home_viewGroup = (LinearLayout) findViewById(R.id.home_viewGroup);
	}

	private void initonClickListener() {
		tv_home_suppliers.setOnClickListener(this);
		tv_home_purchase.setOnClickListener(this);
		tv_home_order.setOnClickListener(this);
		tv_home_income.setOnClickListener(this);
		tv_home_count.setOnClickListener(this);
		tv_home_partner.setOnClickListener(this);
		tv_home_scan.setOnClickListener(this);
		vp_home_viewpager.setOnPageChangeListener(this);
	}

	private void intData() {
		// Without a network no request is made, and the screen keeps its layout defaults.
		if (NetWorkUtils.checkNetWork(context)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// ApiData sends the request and reports back through handler.
					String agent_id = SharedPreferencesUtil.getInstance(context).getString("agent_id", "");
					ApiData.homeMainAty(agent_id, handler);
				}
			}).start();
		} else {
			showToast("网络异常！");
		}
	}

	private Handler handler = new HttpHandler(this) {
		@Override
		protected void succeed(String result) {
			Json json = new Json();
			try {
				// Only code "1" counts as success; any other code shows the server's message as a
				// toast.
				String code = json.resultJsonCode(result);
				if ("1".equals(code)) {
					JSONObject object = new JSONObject(json.resultJsonData(result));
					tv_home_weekincome.setText("\uffe5" + object.getString("this_week_income"));
					tv_home_totalincome.setText("\uffe5" + object.getString("total_income"));
					// version_code arrives as a string and is turned into an int for the
					// comparison below.
					GlobalInfo.serverVersion = Integer.valueOf(object.getString("version_code"));
					Appcontents.updata_contents = object.getString("updata_contents");
					Appcontents.downloadapkurl = object.getString("link_download");

					// Cleared first so a repeated response does not duplicate adverts.
					adlist.clear();
					JSONArray ads = object.getJSONArray("ads");
					for (int i = 0; i < ads.length(); i++) {
						AdsInfo info = new AdsInfo();
						info.pic = ads.getJSONObject(i).getString("pic");
						info.link = ads.getJSONObject(i).getString("link");
						adlist.add(info);
					}
					// Called only after adlist holds the new adverts, since the dots and pages are
					// sized from it.
					initViewPager();

					// isUpdateAsked is static, so the dialog appears at most once per process even
					// if the home screen is recreated. It is set before showing, so a later
					// response cannot open a second dialog.
					if (GlobalInfo.serverVersion > GlobalInfo.localVersion && !isUpdateAsked) {
						isUpdateAsked = true;
						showUpdateDialog();
					}
				} else {
					showToast(json.resultJsonMsg(result));
				}
			} catch (JSONException e) {
				// A missing or malformed field stops processing at that point and keeps whatever
				// was already set.
				e.printStackTrace();
			}
		}
	};

	/** 每张广告一页一个圆点，第一个圆点点亮 */
	private void initViewPager() {
		advPics = new ArrayList<View>();
		// Old dots are removed so a rebuild does not add to the previous ones.
		home_viewGroup.removeAllViews();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// These margins are in pixels.
		layoutParams.setMargins(5, 3, 5, 10); // 设置图片之间的距离
		imageViews = new ImageView[adlist.size()];
		for (int i = 0; i < adlist.size(); i++) {
			ImageView img = new ImageView(context);
			// The advert's link is kept on the view's tag, and the click listener reads it back.
			img.setTag(adlist.get(i).link);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader.getInstance().displayImage(adlist.get(i).pic, img, Options.getListOptions());
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(context, AdvertisingDisplayAty.class).putExtra("url", (String) v.getTag()));
				}
			});
			advPics.add(img);

			imageViews[i] = new ImageView(context);
			imageViews[i].setLayoutParams(layoutParams);
			// Only dot 0 starts lit, matching the pager's first page.
			imageViews[i].setBackgroundResource(i == 0 ? R.drawable.ad_gallery_on : R.drawable.ad_gallery_off);
			home_viewGroup.addView(imageViews[i]);
		}
		vp_home_viewpager.setAdapter(new MyAdPageAdapter(advPics));
	}

	/** 提示更新 */
	private void showUpdateDialog() {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本")
				.setMessage(Appcontents.updata_contents)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(context, SystemUpdateAty.class));
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_home_suppliers:// 供应商
			startActivity(new Intent(context, SuppliersAty.class));
			break;
		case R.id.tv_home_purchase:// 采购
			startActivity(new Intent(context, PurchaseAty.class).putExtra("mak", "1"));
			break;
		case R.id.tv_home_order:// 订单
			startActivity(new Intent(context, OrderAty.class));
			break;
		case R.id.tv_home_income:// 收入
			startActivity(new Intent(context, IncomeAty.class));
			break;
		case R.id.tv_home_count:// 统计
			startActivity(new Intent(context, CountAty.class));
			break;
		case R.id.tv_home_partner:// 合伙人
			startActivity(new Intent(context, PartnerAty.class));
			break;
		case R.id.tv_home_scan:// 扫一扫
			try {
				// Any installed app that answers this action can do the scan. If none does, the
				// exception is caught and a toast asks the user to install one.
				startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), REQUEST_SCAN);
			} catch (ActivityNotFoundException e) {
				showToast("请先安装扫码软件！");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a completed scan that returns data opens the web view, and cancellations are
		// ignored. The scanned text comes from the SCAN_RESULT extra and is passed on as url.
		if (requestCode == REQUEST_SCAN && resultCode == Activity.RESULT_OK && data != null) {
			startActivity(new Intent(context, CaptureWebViewAty.class).putExtra("url", data.getStringExtra("SCAN_RESULT")));
		}
	}

	@Override
	public void onPageSelected(int arg0) {
		for (int i = 0; i < imageViews.length; i++) {
			// Lights the dot whose index equals the selected page and dims the rest.
			imageViews[i].setBackgroundResource(i == arg0 ? R.drawable.ad_gallery_on : R.drawable.ad_gallery_off);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// 返回键：记下回到首页的标记并消费掉
		if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
			SharedPreferencesUtil.getInstance(context).saveMun("1");
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
