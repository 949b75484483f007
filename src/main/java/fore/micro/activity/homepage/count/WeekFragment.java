/*
 * Fetches the agent's weekly order statistics and shows them as totals, a date range and a column
 * chart. onCreateView inflates the layout and binds the TextViews and chart container in initView.
 * It then calls intData, which checks connectivity and starts a thread that builds a signed
 * parameter list and posts it. The answer arrives in handler's succeed, which parses it and
 * updates the UI. Since the request is made from onCreateView, each new creation of this page's
 * view triggers another request.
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

/**
 * 第一个Fragment
 * 
 */
public class WeekFragment extends Fragment {

	private Context context;
	private LinearLayout layout;
	private TextView tv_weekfragment_num,tv_weekfragment_average,tv_weekfragment_to,
			tv_weekfragment_from,tv_weekfragment_total;
	private double[] ds1; // 柱状图数据
	private int is1[]; // 存储对应的颜色
	private String ymax = "1000";
	private String[] textLabel;

	private String tk;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The context is stored before intData, which needs it for the network check, preferences
		// and toasts.
		context = getActivity().getApplicationContext();
		View view = inflater.inflate(R.layout.fragmentweek, null);
		initView(view);
		intData();
		return view;
	}

	private void initView(View view) {
		layout = (LinearLayout) view.findViewById(R.id.weekchart);
		tv_weekfragment_num = (TextView) view.findViewById(R.id.tv_weekfragment_num); // 订单笔数
		tv_weekfragment_average = (TextView) view.findViewById(R.id.tv_weekfragment_average); // 平均每单
		tv_weekfragment_to = (TextView) view.findViewById(R.id.tv_weekfragment_to); // 最大的日期
		tv_weekfragment_from = (TextView) view.findViewById(R.id.tv_weekfragment_from); // 最小的日期
		tv_weekfragment_total = (TextView) view.findViewById(R.id.tv_weekfragment_total); // 总的订单金额
		
	}
	private void intData(){
		// Without a connection the user sees a short toast and no request is made.
		if (NetWorkUtils.checkNetWork(context)) {// 判断网络是否连接
			new Thread(new Runnable() {
				@Override
				public void run() {
					String t = String.valueOf(new Date().getTime());// 当前时间的时间戳;
					// code is the final five characters of t; for instance, a t ending in 98765
					// yields "98765". It is combined with t and the agent id to compute tk.
					String code = t.substring(t.length() - 5, t.length());// 当前时间时间戳后五位数
					// An agent id that is absent from preferences is sent as the empty default.
					String agent_id = SharedPreferencesUtil.getInstance(context).getString("agent_id", "");
					HashMap<String,String> param = new HashMap<String, String>();
					param.put("agent_id", agent_id);
					try {
						// An IOException here is only printed; tk then still holds its prior
						// value, null on the first run, and is posted anyway.
						tk = MD5Utils.getSignature(param, t, code);
					} catch (IOException e) {
						e.printStackTrace();
					}
					ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("agent_id", agent_id));
					params.add(new BasicNameValuePair("tk", tk));
					params.add(new BasicNameValuePair("t", t));
					// Results are passed to handler, whose succeed runs the parsing below.
					HttpConnectionUtils httpUtil = new HttpConnectionUtils(handler);
					httpUtil.post(ApiConfig.GETMYTONGJIWEEK, params);
				}
			}).start();
			
		}else{
			Toast.makeText(context, "网络异常！", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 获取周信息
	 */
	private Handler handler = new HttpHandler(CountAty.countAty) {
		// handler is a field initializer, so it captures CountAty.countAty when the fragment
		// object is created, which happens in the activity's initView after that field is set.
		protected void succeed(String result) {
			Json json = new Json();
			try {
				String resultCode = json.resultJsonCode(result);
				// A result code other than "1" shows the server's message instead of data.
				if ("1".equals(resultCode)) {
					String resultData = json.resultJsonData(result);
					// Data of "[]" or an empty string is treated as no statistics, and nothing is
					// redrawn.
					if (!"[]".equals(resultData) && resultData.length() > 0) {
						// The summary keys are all read before the first setText, so one missing
						// key throws JSONException and leaves every view as it was.
						JSONObject obj = new JSONObject(resultData);
						String order_amount_total = obj.getString("order_amount_total"); // 总的订单金额
						String order_num_total = obj.getString("order_num_total"); // 订单数量
						String amount_average = obj.getString("amount_average"); // 平均每单
						String timeto = obj.getString("timeto"); // 最后的一天
						String max = obj.getString("max"); // 最大 柱
						String timefrom = obj.getString("timefrom"); // 第一天
						tv_weekfragment_num.setText(order_num_total); // 订单笔数
						tv_weekfragment_average.setText("￥"+amount_average); // 平均每单
						tv_weekfragment_to.setText(timeto); // 最大日期
						tv_weekfragment_from.setText(timefrom); // 最小的日期
						tv_weekfragment_total.setText("￥"+order_amount_total); // 总的订单金额
						
						//图表
						String week = obj.getString("week");
						// The week value is parsed as its own JSON array, and its length fixes the
						// size of ds1, is1 and textLabel, one entry per bar.
						JSONArray weekArray = new JSONArray(week);
						ds1 = new double[weekArray.length()];
						is1 = new int[weekArray.length()];
						textLabel = new String[weekArray.length()];
						if (week != null && week.length() > 0) {
							for (int i = 0; i < weekArray.length(); i++) {
								// Each entry must have order_amount and time; a missing one throws
								// inside the loop and the chart is skipped.
								ds1[i] = weekArray.getJSONObject(i).getDouble(
										"order_amount");
								textLabel[i] = weekArray.getJSONObject(i)
										.getString("time");
								
								// All bars share one fixed color.
								is1[i] = Color.parseColor("#ED6943");
								
								System.out.println("textLabel=="
										+ textLabel[i]);
							}
							// The horizontal and vertical labels are the same array of time
							// strings.
							String[] hLabels = textLabel;
							String[] vLabels = textLabel;
							// The server's max string is passed unchanged together with 1; the
							// month page uses 2 and the year page 3.
							int max_total = 1 ;
							BaseActivity.ColumnChart(WeekFragment.this.context, layout, ds1,
									is1, hLabels, vLabels, max, max_total);
						}
					}
				} else {
					String msg = json.resultJsonMsg(result);
					Toast.makeText(WeekFragment.this.context, msg, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
