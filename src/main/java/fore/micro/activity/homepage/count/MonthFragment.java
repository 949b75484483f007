/*
 * Loads one month of order statistics for the logged-in agent and renders them as summary text
 * plus a column chart. onCreateView binds the views and then calls intData, which, when the
 * network is up, signs and posts a request on a background thread. The reply comes back through
 * handler1, whose succeed parses the JSON and fills the views and the chart. Because loading
 * starts from onCreateView, a new request is made each time this page's view is created. The chart
 * arrays ds1, is1 and textLabel are rebuilt on each reply that carries data.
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

public class MonthFragment extends Fragment {

	private Context context;
	private LinearLayout layout;
	private TextView tv_monthfragment_num,tv_monthfragment_average,tv_monthfragment_to
			,tv_monthfragment_from,tv_monthfragment_total;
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
		View view = inflater.inflate(R.layout.fragmentmonth, null);
		// The application context is kept for toasts, preferences and the chart, so it outlives
		// the hosting activity.
		context = getActivity().getApplicationContext();
		initView(view);
		intData();
		return view;
	}
	private void initView(View view) {
		layout = (LinearLayout) view.findViewById(R.id.monthkchart);
		tv_monthfragment_num = (TextView) view.findViewById(R.id.tv_monthfragment_num); // 订单笔数
		tv_monthfragment_average = (TextView) view.findViewById(R.id.tv_monthfragment_average); // 平均每单
		tv_monthfragment_to = (TextView) view.findViewById(R.id.tv_monthfragment_to); // 最大的日期
		tv_monthfragment_from = (TextView) view.findViewById(R.id.tv_monthfragment_from); // 最小的日期
		tv_monthfragment_total = (TextView) view.findViewById(R.id.tv_monthfragment_total); // 总的订单金额
		
		
	}
	private void intData() {
		// With no connection only a toast is shown, and nothing is retried until the view is
		// created again.
		if (NetWorkUtils.checkNetWork(context)) {// 判断网络是否连接
			new Thread(new Runnable() {
				@Override
				public void run() {
					String t = String.valueOf(new Date().getTime());// 当前时间的时间戳;
					// The signature salt is the last five digits of the millisecond timestamp; for
					// example, a timestamp string ending in 12345 gives code "12345". The same t
					// is also sent with the request.
					String code = t.substring(t.length() - 5, t.length());// 当前时间时间戳后五位数
					String agent_id = SharedPreferencesUtil.getInstance(context).getString("agent_id", "");
					HashMap<String,String> param = new HashMap<String, String>();
					param.put("agent_id", agent_id);
					try {
						// If signing throws, the error is only printed, tk keeps its earlier value
						// (null on the first load) and the post still goes out.
						tk = MD5Utils.getSignature(param, t, code);
					} catch (IOException e) {
						e.printStackTrace();
					}
					ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("agent_id", agent_id));
					params.add(new BasicNameValuePair("tk", tk));
					params.add(new BasicNameValuePair("t", t));
					// The response is delivered to handler1 rather than handled on this thread.
					HttpConnectionUtils httpUtil = new HttpConnectionUtils(handler1);
					httpUtil.post(ApiConfig.GETMYTONGJIMONTH, params);
				}
			}).start();
			
		}else{
			Toast.makeText(context, "网络异常！", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 获取月信息
	 */
	private Handler handler1 = new HttpHandler(CountAty.countAty) {
		// handler1 is built when the fragment object is constructed, so it takes whatever
		// CountAty.countAty holds at that moment.
		protected void succeed(String result) {
			Json json = new Json();
			try {
				String resultCode = json.resultJsonCode(result);
				// Only result code "1" is treated as success; any other code shows the server's
				// message as a long toast.
				if ("1".equals(resultCode)) {
					String resultData = json.resultJsonData(result);
					// An empty data string or an empty JSON array leaves all views unchanged.
					if (!"[]".equals(resultData) && resultData.length() > 0) {
						// All six summary fields are read before any view is set, so a missing key
						// throws JSONException and nothing is updated.
						JSONObject obj = new JSONObject(resultData);
						String order_amount_total = obj.getString("order_amount_total"); // 总的订单金额
						String order_num_total = obj.getString("order_num_total"); // 订单数量
						String amount_average = obj.getString("amount_average"); // 平均每单
						String timeto = obj.getString("timeto"); // 最后的一天
						String max = obj.getString("max"); // 最大 柱
						String timefrom = obj.getString("timefrom"); // 第一天
						tv_monthfragment_num.setText(order_num_total); // 订单笔数
						tv_monthfragment_average.setText("￥"+amount_average); // 平均每单
						tv_monthfragment_to.setText(timeto); // 最大日期
						tv_monthfragment_from.setText(timefrom); // 最小的日期
						tv_monthfragment_total.setText("￥"+order_amount_total); // 总的订单金额
						
						//图表
						String month = obj.getString("month");
						JSONArray monthArray = new JSONArray(month);
						// The arrays are sized from the parsed month array, one bar per entry; for
						// example, 30 entries give 30 bars, each labelled with its time value.
						ds1 = new double[monthArray.length()];
						is1 = new int[monthArray.length()];
						textLabel = new String[monthArray.length()];
						if (month != null && month.length() > 0) {
							for (int i = 0; i < monthArray.length(); i++) {
								// A missing order_amount or time in any entry aborts the loop
								// through JSONException, and the chart is not drawn.
								ds1[i] = monthArray.getJSONObject(i).getDouble(
										"order_amount");
								textLabel[i] = monthArray.getJSONObject(i)
										.getString("time");
								// Every bar gets the same fixed color.
								is1[i] = Color.parseColor("#ED6943");
								System.out.println("textLabel=="
										+ textLabel[i]);
							}
							// The same time labels serve as both label sets passed to the chart.
							String[] hLabels = textLabel;
							String[] vLabels = textLabel;
							// This value is passed to ColumnChart unchanged, along with the
							// server's max string; the week page passes 1 and the year page 3.
							int max_total = 2 ;
							// max 最大的框高度
							BaseActivity.ColumnChart(MonthFragment.this.context, layout, ds1,
									is1, hLabels, vLabels, max, max_total);
						}
					}
				} else {
					String msg = json.resultJsonMsg(result);
					Toast.makeText(MonthFragment.this.context, msg, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
