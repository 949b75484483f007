/*
 * Binds a list of NewsInfo notifications into rows that show the content, the time and one of two
 * status labels. Each row can open the item or mark it. The caller's list is held by reference, so
 * clearItems and addItems change it in place, and addItems then asks the list view to redraw.
 * Every bind sets two click handlers. Tapping the row opens the details screen with the item's
 * fields as extras. Tapping the read button sends a signed status request, and on code "1" it
 * swaps the buttons and asks the main news screen to refresh.
 */
package fore.micro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import fore.micr.R;
import fore.micro.activity.news.NewsDetailsAty;
import fore.micro.activity.news.NewsMainAty;
import fore.micro.config.ApiConfig;
import fore.micro.info.NewsInfo;
import fore.micro.net.HttpMessageStatu;
import fore.micro.net.Json;
import fore.micro.util.MD5Utils;
import fore.micro.util.SharedPreferencesUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class NewsAdapter extends BaseAdapter {
	private Context context;
	private List<NewsInfo> list = new ArrayList<NewsInfo>();
	private SparseArray<View> views = new SparseArray<View>();
	private LayoutInflater inflater;
	private PullToRefreshListView mlistView;

	/**
	 * The given list replaces the field's initial ArrayList, so edits made by the caller or by
	 * this adapter show up on both sides.
	 */
	public NewsAdapter(List<NewsInfo> list, Context context) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int postion) {
		return list.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		// The id is just the position, so an item's id changes when items are inserted before it.
		return postion;
	}

	/**
	 * This does not call notifyDataSetChanged; the list view catches up on the next addItems.
	 */
	public void clearItems() {
		if (list.size() > 0) {
			list.clear();
		}
	}

	/**
	 * Inserts at position only when 0 <= position <= count and appends otherwise. With 10 items,
	 * position 3 puts the new items before the old fourth item, while position 10 or 15 adds them
	 * at the end.
	 */
	public void addItems(int position, List<NewsInfo> list) {
		if ((position <= getCount()) && (position >= 0))
			this.list.addAll(position, list);
		else
			this.list.addAll(list);
		notifyDataSetChanged();
	}
   
	

	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A new row is inflated and its four text views are cached in a ViewHolder tag. A recycled
		// row reuses that tag, so the lookups run once per row view.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.activity_adapter_servicenotification_item, null);
			holder = new ViewHolder();

			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_service_name);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_service_time);
			holder.bt_read = (TextView) convertView
					.findViewById(R.id.bt_service_read);
			holder.bt_know = (TextView) convertView
					.findViewById(R.id.bt_service_know);		
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final NewsInfo info = list.get(position);
		holder.tv_name.setText(info.content);
	    holder.tv_time.setText(info.time);
				
		// Status "0" shows the read button and "1" shows the other label. Any other value leaves
		// whatever visibility the recycled row had before.
		if("0".equals(info.status)){
			holder.bt_know.setVisibility(View.GONE);
			holder.bt_read.setVisibility(View.VISIBLE);
		}else if("1".equals(info.status)){
			holder.bt_read.setVisibility(View.GONE);
			holder.bt_know.setVisibility(View.VISIBLE);
		}
		
		
		// The listener is set again on every bind and captures this bind's info, so the extras
		// always come from the item now shown.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// FLAG_ACTIVITY_NEW_TASK lets startActivity run even when the context is not an
				// Activity.
				context.startActivity(new Intent(context, NewsDetailsAty.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra("content", info.content)
				.putExtra("time", info.time)
				.putExtra("message_id", info.message_id));
			}
		});
		
		holder.bt_read.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String tk = "";
				Date date = new Date();
		        // m is the current time in milliseconds as a string, and n is its last five
		        // digits; for a value ending in ...04217, n is "04217". Both go into the
		        // signature, and m is also sent with the request.
		        String m  = String.valueOf(date.getTime());
		        String n = m.substring(m.length() - 5, m.length());
		        String agent_id = SharedPreferencesUtil.getInstance(context).getString("agent_id", "");
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("agent_id", agent_id);
				map.put("message_id", info.message_id);
				try {
					// If signing throws, tk stays empty and the request is still sent.
					tk = MD5Utils.getSignature(map,m,n);
				} catch (IOException e) {
					e.printStackTrace();
				}
				HttpMessageStatu statu = new HttpMessageStatu();
				statu.messageStatuHttp(ApiConfig.SETMESSAGESTATUS, agent_id, info.message_id, tk, m);			
				Json json = new Json();
				// The response body is read from the same HttpMessageStatu right after
				// messageStatuHttp returns.
				String result = statu.getWebContext();
				try {
					String code = json.resultJsonCode(result);	
					// Only the row's buttons change here. info.status keeps its old value, so a
					// later rebind of this item draws from that value again.
					if("1".equals(code)){
						holder.bt_read.setVisibility(View.GONE);
						holder.bt_know.setVisibility(View.VISIBLE);
						NewsMainAty.serviceNotificationAty.isPullToRefreshRead();
					}else if("0".equals(code)){
						// On code "0" the server message is passed through MD5Utils.revert before
						// it is shown.
						String errmsg = MD5Utils.revert(json.resultJsonMsg(result));
						Toast.makeText(context, errmsg, Toast.LENGTH_LONG).show();			
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}							
			}
		});
		
		
		
		
		return convertView;
	}

	// 适配器布局优化
	class ViewHolder {
		private TextView tv_name;
		private TextView tv_time;
		private TextView bt_read;
		private TextView bt_know;
		
	}

}
