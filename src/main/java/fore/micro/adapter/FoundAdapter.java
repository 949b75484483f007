/*
 * Backs the goods list on the discovery screen: each row shows an item's name, commission, price,
 * counts and picture, and tapping the row slides in a second panel of actions. Those actions
 * either open the goods detail screen after saving the item and supplier ids through
 * SharedPreferencesUtil, or call immediateDistribution, which sends the user to login, to an
 * authorization guide or to a share sheet, depending on the stored agent_id and the item's openid.
 * licensing posts a signed request on a background thread, and licensingHandler then shares
 * whatever title, link and picture immediateDistribution stored last.
 */
package fore.micro.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import fore.micr.R;
import fore.micro.activity.found.FoundMainAty;
import fore.micro.activity.homepage.purchase.AuthorizedguideAty;
import fore.micro.activity.homepage.purchase.ListDetailstAty;
import fore.micro.activity.login.LoginAty;
import fore.micro.config.ApiConfig;
import fore.micro.info.FoundInfo;
import fore.micro.net.HttpConnectionUtils;
import fore.micro.net.HttpHandler;
import fore.micro.net.Json;
import fore.micro.util.MD5Utils;
import fore.micro.util.NetWorkUtils;
import fore.micro.util.Options;
import fore.micro.util.SharedPreferencesUtil;
import fore.micro.util.ShowShare;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现界面
 */
public class FoundAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this with the caller's own list object, so clearItems and addItems
	 * change the caller's list as well.
	 */
	private List<FoundInfo> list = new ArrayList<FoundInfo>();
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Caches one inflated row per position. getView ignores convertView and returns the cached
	 * view, so a row keeps its panel state (view1 or view2 showing) while scrolling. clearItems
	 * does not empty this cache, so after a clear, positions reuse their old views and getView
	 * rebinds them.
	 */
	private SparseArray<View> lmap = new SparseArray<View>();
	private int mak = 0;
	private DisplayImageOptions options;
	/**
	 * Signature computed by the latest licensing thread and sent with its request.
	 */
	private String tk;
	/**
	 * share_link, title and share_pic are read by licensingHandler when it opens the share.
	 * immediateDistribution keeps the tapped goods' values in them.
	 */
	private String share_link = ""; // 分享地址
	private String title = ""; // 标题
	private String share_pic = ""; // 图片

	@SuppressWarnings("static-access")
	public FoundAdapter(List<FoundInfo> list, Context mContext) {
		this.context = mContext;
		this.list = list;
		this.inflater = LayoutInflater.from(mContext);
		// Display options for list images, passed to ImageLoader in getView.
		options = Options.getListOptions();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Does not call notifyDataSetChanged; a following addItems call refreshes the list.
	 */
	public void clearItems() {
		if (list.size() > 0) {
			list.clear();
		}
	}

	/**
	 * A position from 0 to getCount() inclusive inserts there; any other value appends. With 10
	 * items, position 3 inserts before the old fourth item, position 10 appends, and position -1
	 * or 11 also appends.
	 */
	public void addItems(int position, List<FoundInfo> infos) {
		if (position <= getCount() && position >= 0) {
			list.addAll(position, infos);
		} else {
			list.addAll(infos);
		}
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View temp_view = null;
		final ViewHolder holder;
		// The first request for a position inflates and caches a row; later requests for the same
		// position reuse that exact view and its holder, whatever convertView is.
		if (lmap.get(position) == null) {
			// 第一次初始化
			temp_view = inflater.inflate(R.layout.activity_found_item, parent,false);
			holder = new ViewHolder();
			holder.name = (TextView) temp_view.findViewById(R.id.tv_found_name);
			holder.iv_found_img = (ImageView) temp_view.findViewById(R.id.iv_found_img);
			holder.tv_found_commision = (TextView) temp_view.findViewById(R.id.tv_found_commision);
			holder.tv_found_price = (TextView) temp_view.findViewById(R.id.tv_found_price);
			holder.tv_found_title = (TextView) temp_view.findViewById(R.id.tv_found_title);
			holder.tv_found_num = (TextView) temp_view.findViewById(R.id.tv_found_num);
			holder.tv_found_newnum = (TextView) temp_view.findViewById(R.id.tv_found_newnum);
			holder.iv_more = (ImageView) temp_view.findViewById(R.id.iv_more);
			holder.view1 = (LinearLayout) temp_view.findViewById(R.id.view1);
			holder.view2 = (LinearLayout) temp_view.findViewById(R.id.view2);
			holder.view3 = (LinearLayout) temp_view.findViewById(R.id.view3);
			holder.tv_found_distribution = (TextView) temp_view.findViewById(R.id.tv_found_distribution);
			holder.tv_found_details = (TextView) temp_view.findViewById(R.id.tv_found_details);
			holder.tv_found_shopname = (TextView) temp_view.findViewById(R.id.tv_found_shopname);
			lmap.put(position, temp_view);
			temp_view.setTag(holder);
		} else {
			temp_view = lmap.get(position);
			holder = (ViewHolder) temp_view.getTag();
		}
		final FoundInfo info = list.get(position);
		holder.name.setText(info.title);
		// An empty commission is replaced by three tab characters instead of empty text.
		if ("".equals(info.commision)) {
			holder.tv_found_commision.setText("\t\t\t");
		} else {
			holder.tv_found_commision.setText(info.commision);
		}
		holder.tv_found_title.setText(info.supplier_name);
		holder.tv_found_price.setText(info.price);
		holder.tv_found_num.setText(info.num);
		holder.tv_found_newnum.setText(info.total_item_new_num);
		holder.tv_found_shopname.setText(info.supplier_name);
		ImageLoader.getInstance().displayImage(info.img_path, holder.iv_found_img, options);
		// Listeners are set again on every getView call, replacing the earlier ones, and they
		// capture this call's info and holder.
		temp_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// tAnim moves view2 from 500 pixels right of its place back to it over 500 ms;
				// tAnimBack moves view1 from its place 500 pixels right, and no duration is set on
				// it.
				TranslateAnimation tAnim = new TranslateAnimation(500, 0, 0,
						0);
				tAnim.setDuration(500);
				tAnim.setInterpolator(new AccelerateDecelerateInterpolator());
				TranslateAnimation tAnimBack = new TranslateAnimation(0, 500,
						0, 0);
				tAnimBack
						.setInterpolator(new AccelerateDecelerateInterpolator());
				// The swap happens only while view1 is showing; a tap while view2 is showing does
				// nothing, and view3, the action buttons or the picture bring view1 back.
				if(holder.view1.getVisibility() == View.VISIBLE){
					holder.view1.startAnimation(tAnimBack);
					holder.view1.setVisibility(View.GONE);
					holder.view2.startAnimation(tAnim);
					holder.view2.setVisibility(View.VISIBLE);
				}
				
			}
		});
		// view3 hides the action panel again without animation.
		holder.view3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(holder.view2.getVisibility() == View.VISIBLE){
					holder.view1.setVisibility(View.VISIBLE);
					holder.view2.setVisibility(View.GONE);
					
				}
				
			}
		});
		// Resets the panel first, then passes the item's fields on: title, content and description
		// all receive info.title, share_link receives show_link, and licensing_link is passed
		// separately.
		holder.tv_found_distribution.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				holder.view1.setVisibility(View.VISIBLE);
				holder.view2.setVisibility(View.GONE);
				String openid = info.openid;
				String title = info.title;
				String content = info.title;
				String description = info.title;
				String share_link =info.show_link;
				String share_pic =info.img_path;
				String shop_id =info.shop_id;
				String supplier_name =info.supplier_name;
				String licensing_link = info.licensing_link;
				
				immediateDistribution(openid,title, content, description,share_link,share_pic,shop_id,supplier_name,licensing_link);
			}
		});
		holder.tv_found_details.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Acts only while the action panel is showing, unlike the picture tap below, which
				// always opens the details.
				if(holder.view2.getVisibility() == View.VISIBLE){
					holder.view1.setVisibility(View.VISIBLE);
					holder.view2.setVisibility(View.GONE);
					// The detail screen's item and supplier ids go through SharedPreferencesUtil
					// rather than Intent extras; FLAG_ACTIVITY_NEW_TASK lets startActivity work
					// when context is not an Activity.
					SharedPreferencesUtil.getInstance(context).saveItem_id(info.item_id);
					SharedPreferencesUtil.getInstance(context).saveSupplier_id(info.supplier_id);
					context.startActivity(new Intent(context,ListDetailstAty.class)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
			}

		});
		holder.iv_found_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				holder.view1.setVisibility(View.VISIBLE);
				holder.view2.setVisibility(View.GONE);
				SharedPreferencesUtil.getInstance(context).saveItem_id(info.item_id);
				SharedPreferencesUtil.getInstance(context).saveSupplier_id(info.supplier_id);
				context.startActivity(new Intent(context,ListDetailstAty.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		});
		return temp_view;
	}

	class ViewHolder {
		private TextView name;
		private ImageView iv_found_img; // 发现图
		private TextView tv_found_commision; // 发现佣金
		private TextView tv_found_title; // 发现标题
		private TextView tv_found_price; // 发现价格
		private TextView tv_found_shopname; // 发现商铺名称
		private TextView tv_found_num; // 分销
		private TextView tv_found_newnum; // 新品
		private ImageView iv_more; // 更多操作换
		private LinearLayout view1; // 隐藏视图1
		private LinearLayout view2; // 隐藏视图2
		private LinearLayout view3;
		private TextView tv_found_distribution; // 立即分销
		private TextView tv_found_details; // 商品详情
	}

	/* 点击立即分销判断代码 */
	public void immediateDistribution(String openid,String title, String content,
			String description, String share_link, String share_pic,String shop_id,String supplier_name,String licensing_link) {
		// These fields are stored before the login check, so even a call that ends on the login
		// screen overwrites what licensingHandler will share.
		this.title = title;
		this.share_link = share_link;
		this.share_pic = share_pic;
		String agent_id = SharedPreferencesUtil.getInstance(context).getString("agent_id", "");
		// An empty stored agent_id means no agent is logged in, so the login screen opens instead.
		if ("".equals(agent_id)) {
			context.startActivity(new Intent(context, LoginAty.class)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}else {
			// An openid of "" (not yet authorized for the shop) opens the guide, which receives
			// licensing_link under the key "share_link".
			if ("".equals(openid)) {				
				context.startActivity(new Intent(context,AuthorizedguideAty.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra("title", title)
				.putExtra("shop_id", shop_id)
				.putExtra("share_link", licensing_link)
				.putExtra("share_pic", share_pic)
				.putExtra("supplier_name", supplier_name)
				);				
				
			} else {
				ShowShare share = new ShowShare(context);
				// The title fills all three text arguments; content and description are not used
				// on this path.
				share.setShowShare(context, title, title, title, share_link, share_pic);
			}
		}
		
	}
	/**
	 * Receives licensing replies on FoundMainAty.foundMainAty. A code of "1" with a non-empty
	 * user_id opens the share sheet using the fields stored by immediateDistribution; an empty
	 * user_id shows a data error; any other code shows the server's message. A JSONException, such
	 * as a missing user_id key, is only printed, so the user sees nothing.
	 */
	private Handler licensingHandler = new HttpHandler(FoundMainAty.foundMainAty) {

		@Override
		protected void succeed(String responseData) {
			Json json = new Json();
			try {
				String code = json.resultJsonCode(responseData);
				if ("1".equals(code)) {
					String responseContent = json.resultJsonData(responseData);
					JSONObject dataJson = new JSONObject(responseContent);
					String user_id = dataJson.getString("user_id");
					if ("".equals(user_id)) {
						Toast.makeText(FoundMainAty.foundMainAty, "数据异常！", Toast.LENGTH_LONG).show();
					} else {
						
						ShowShare share = new ShowShare(FoundMainAty.foundMainAty);
						share.setShowShare(context,title,title,title,share_link,share_pic);
					}

				} else { // 出错代码
					Toast.makeText(FoundMainAty.foundMainAty, json.resultJsonMsg(responseData),Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	// 立即分销判断代码
	public void licensing(final String shop_id,final String openid) {
			// The network check runs on the calling thread; the request itself is built and sent
			// on a new thread.
			if (NetWorkUtils.checkNetWork(FoundMainAty.foundMainAty)) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						// m is the current time in milliseconds as decimal text, and str is its
						// last five digits: if m ends in ...98765, str is "98765".
						String m = String.valueOf(new Date().getTime());
						String str = m.substring(m.length() - 5, m.length());
						String agent_id = SharedPreferencesUtil.getInstance(context).getString("agent_id", "");
						// 验证字符串
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("agent_id", agent_id);
						map.put("shop_id", shop_id);
						map.put("openid", openid);
						
						try {
							// Signs agent_id, shop_id and openid with m and str; if getSignature
							// throws, tk keeps whatever an earlier call stored.
							tk = MD5Utils.getSignature(map, m, str);
						} catch (IOException e) {
							e.printStackTrace();
						}
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("agent_id", agent_id));
						params.add(new BasicNameValuePair("shop_id", shop_id));
						params.add(new BasicNameValuePair("openid", openid));
						params.add(new BasicNameValuePair("tk", tk));
						params.add(new BasicNameValuePair("t", m));
						// The reply goes to licensingHandler, which shows toasts and the share
						// sheet.
						HttpConnectionUtils httpConn = new HttpConnectionUtils(licensingHandler);
						httpConn.post(ApiConfig.LICENSING, params);

					}
				}).start();
			} else {
				Toast.makeText(context, "网络异常！", Toast.LENGTH_SHORT).show();
			}
		}
}
