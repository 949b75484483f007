/*
 * Requests the agent's yearly order statistics and presents them as summary text plus a column
 * chart. onCreateView binds the views, then intData posts a signed request from a background
 * thread when a connection exists. The reply is handled by handler's succeed, which parses the
 * data, fills the five TextViews and draws the chart. Unlike the week and month pages, the chart's
 * top value here is the server's max raised by 100000. The load repeats whenever this page's view
 * is created again.
 */
package fore.micro.activity.homepage.count;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import fore.micr.R;
import fore.micro.activity.BaseActivity;
import fore.micro.config.ApiConfig;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YearFragment extends Fragment {

	private Context context;
	private LinearLayout layout;
	private TextView tv_yearfragment_num,tv_yearfragment_average,
			tv_yearfragment_to,tv_yearfragment_from,tv_yearfragment_total;
	private double[] ds1; // 柱状图数据
	private int is1[]; // 存储对应的颜色
	private String[] textLabel;
	private String tk;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragmentyear, null);
		// The application context is used later for the connectivity check, preferences, toasts
		// and chart drawing.
		context = getActivity().getApplicationContext();
		initView(view);
		intData();
		return view;
	}
	private void initView(View view) {
		layout = (LinearLayout) view.findViewById(R.id.yearkchart);
		tv_yearfragment_num = (TextView) view.findViewById(R.id.tv_yearfragment_num); // 订单笔数
		tv_yearfragment_average = (TextView) view.findViewById(R.id.tv_yearfragment_average); // 平均每单
		tv_yearfragment_to = (TextView) view.findViewById(R.id.tv_yearfragment_to); // 最大的日期
		tv_yearfragment_from = (TextView) view.findViewById(R.id.tv_yearfragment_from); // 最小的日期
		tv_yearfragment_total = (TextView) view.findViewById(R.id.tv_yearfragment_total); // 总的订单金额
	}
	private void intData() {
		// No connection means a short toast and no request.
		if (NetWorkUtils.checkNetWork(context)) {// 判断网络是否连接
			new Thread(new Runnable() {
				@Override
				public void run() {
					String t = String.valueOf(new Date().getTime());// 当前时间的时间戳;
					// code is the last five digits of the millisecond timestamp; a t ending in
					// 24680 gives "24680". This code and t feed getSignature together with
					// agent_id.
					String code = t.substring(t.length() - 5, t.length());// 当前时间时间戳后五位数
					String agent_id = SharedPreferencesUtil.getInstance(context).getString("agent_id", "");
					HashMap<String,String> param = new HashMap<String, String>();
					param.put("agent_id", agent_id);
					try {
						// On IOException the stack trace is printed, tk keeps its previous value
						// (initially null) and the request is still sent.
						tk = MD5Utils.getSignature(param, t, code);
					} catch (IOException e) {
						e.printStackTrace();
					}
					ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("agent_id", agent_id));
					params.add(new BasicNameValuePair("tk", tk));
					params.add(new BasicNameValuePair("t", t));
					// handler receives the server response.
					HttpConnectionUtils httpUtil = new HttpConnectionUtils(handler);
					httpUtil.post(ApiConfig.GETMYTONGJIYEAR, params);
				}
			}).start();
			
		}else{
			Toast.makeText(context, "网络异常！", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 获取年信息
	 */
	private Handler handler = new HttpHandler(CountAty.countAty) {
		// The enclosing handler captures CountAty.countAty when the fragment object is
		// constructed.
		protected void succeed(String result) {
			Json json = new Json();
			try {
				String resultCode = json.resultJsonCode(result);
				// Result codes other than "1" only show the message from the response.
				if ("1".equals(resultCode)) {
					String resultData = json.resultJsonData(result);
					// Empty data or "[]" means nothing is displayed or redrawn.
					if (!"[]".equals(resultData) && resultData.length() > 0) {
						// Every summary key is read before any view is set, so a missing key
						// throws and no view changes.
						JSONObject obj = new JSONObject(resultData);
						String order_amount_total = obj.getString("order_amount_total"); // 总的订单金额
						String order_num_total = obj.getString("order_num_total"); // 订单数量
						String amount_average = obj.getString("amount_average"); // 平均每单
						String timeto = obj.getString("timeto"); // 最后的一天
						String max = obj.getString("max"); // 最大 柱
						String timefrom = obj.getString("timefrom"); // 第一天
						tv_yearfragment_num.setText(order_num_total); // 订单笔数
						tv_yearfragment_average.setText("￥"+amount_average); // 平均每单
						tv_yearfragment_to.setText(timeto); // 最大日期
						tv_yearfragment_from.setText(timefrom); // 最小的日期
						tv_yearfragment_total.setText("￥"+order_amount_total); // 总的订单金额
						
						//图表
						String year = obj.getString("year");
						// There is one bar per element of the year array, and ds1, is1 and
						// textLabel share its length.
						JSONArray yearArray = new JSONArray(year);
						ds1 = new double[yearArray.length()];
						is1 = new int[yearArray.length()];
						textLabel = new String[yearArray.length()];
						if (year != null && year.length() > 0) {
							for (int i = 0; i < yearArray.length(); i++) {
								// A missing order_amount or time aborts the loop through
								// JSONException before the chart is drawn.
								ds1[i] = yearArray.getJSONObject(i).getDouble(
										"order_amount");
								textLabel[i] = yearArray.getJSONObject(i)
										.getString("time");
								is1[i] = Color.parseColor("#ED6943");
								
								System.out.println("textLabel=="
										+ textLabel[i]);
							}
							// Both label arrays passed to the chart are the same time strings.
							String[] hLabels = textLabel;
							String[] vLabels = textLabel;
							// max must be numeric text, because it is parsed and raised by 100000
							// before charting; for example, max "250000" becomes "350000.0". The
							// value 3 is passed unchanged, against 1 for the week page and 2 for
							// the month page.
							int max_total = 3 ;
							// max 最大的框高度
							BaseActivity.ColumnChart(YearFragment.this.context, layout, ds1,
									is1, hLabels, vLabels, String.valueOf(Double.parseDouble(max) + 100000), max_total);
						}
					}
				} else {
					String msg = json.resultJsonMsg(result);
					Toast.makeText(YearFragment.this.context, msg, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
