/*
 * Lists one income row per supplier, showing remaining, total and last commission, and drives a
 * two-step withdrawal. The withdraw button checks is_apply and a non-zero total; intData asks the
 * server through accountHandler whether a withdrawal account exists; showMessage then opens an
 * amount dialog whose confirm button calls intwithdrawData; and withdrawHandler marks the row as
 * applied. The supplier travels through the static Appcontents.supplier_id, the row through
 * applying and the dialog through dlg, so one withdrawal flow at a time shares these fields.
 * Handlers and dialogs are bound to the static IncomeAty.incomeAty.
 */
package fore.micro.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import fore.micr.R;
import fore.micro.activity.Appcontents;
import fore.micro.activity.homepage.income.IncomeAty;
import fore.micro.activity.homepage.income.PresentHistoryAty;
import fore.micro.activity.my.personalsettings.ReflectAccountAty;
import fore.micro.config.ApiConfig;
import fore.micro.info.IncomeInfo;
import fore.micro.net.HttpConnectionUtils;
import fore.micro.net.HttpHandler;
import fore.micro.net.Json;
import fore.micro.util.MD5Utils;
import fore.micro.util.NetWorkUtils;
import fore.micro.util.SharedPreferencesUtil;
import fore.micro.util.Tool;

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
 * 收入界面
 */
public class IncomeAdapter extends BaseAdapter{
	
	/**
	 * The constructor replaces this with the caller's own list object, so clearItems and addItems
	 * change the caller's list.
	 */
	private List<IncomeInfo> list = new ArrayList<IncomeInfo>();
	private Context context;
	private LayoutInflater inflater;
	private String tk;
	/**
	 * Set by showMessage; read by the confirm click on the UI thread and again on
	 * intwithdrawData's background thread.
	 */
	private EditText ed_amount;
	/**
	 * The most recent withdrawal dialog; withdrawHandler re-enables its confirm button and
	 * dismisses it.
	 */
	private AlertDialog dlg;
	/** 申请提现的那一行 */
	private IncomeInfo applying;
	public IncomeAdapter(List<IncomeInfo> list,
			Context mContext) {
		this.context = mContext;
		this.list = list;
		this.inflater = LayoutInflater.from(mContext);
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
	public void clearItems() {
		if(list.size() > 0){
			list.clear();
		}
	}
	/**
	 * A position from 0 to getCount() inclusive inserts there; any other value, such as -1,
	 * appends.
	 */
	public void addItems(int position,List<IncomeInfo> infos){
		if(position <=getCount() && position >=0){
			list.addAll(position, infos);
		}else{
			list.addAll(infos);
		}
		notifyDataSetChanged();
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Row views are recycled through convertView, so every field below must be set again for
		// the current item.
		View item = convertView;
		if (item == null) {
			item = inflater.inflate(R.layout.activity_income_item, parent,
					false);
		}
		TextView tv_name = Tool.ViewHolder.get(item, R.id.tv_income_name);
		TextView tv_inco = Tool.ViewHolder.get(item, R.id.tv_income_inco);
		TextView tv_income_commission = Tool.ViewHolder.get(item, R.id.tv_income_commission);
		TextView tv_income_last_commission = Tool.ViewHolder.get(item, R.id.tv_income_last_commission);
		TextView bt_reflect = Tool.ViewHolder.get(item, R.id.bt_income_reflect);
		
		TextView bt_income_history = Tool.ViewHolder.get(item, R.id.bt_income_history);
		final IncomeInfo info = list.get(position);
		tv_name.setText(info.name);
		tv_inco.setText(info.remaining_commission);
		tv_income_commission.setText(info.total_commission);
		tv_income_last_commission.setText(info.last_commission);
		// "0" and "1" pick the two button backgrounds; any other is_apply value leaves whatever
		// background the recycled view had before.
		if("0".equals(info.is_apply)){
			bt_reflect.setBackgroundResource(R.drawable.bt_reflect_bg);
			
		}
		if("1".equals(info.is_apply)){
			bt_reflect.setBackgroundResource(R.drawable.bt_application);
		}
		bt_income_history.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The history screen gets the supplier through the static Appcontents.supplier_id
				// rather than an Intent extra.
				Appcontents.supplier_id = info.supplier_id;
				context.startActivity(new Intent(context, PresentHistoryAty.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		});
		bt_reflect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only "0" starts a withdrawal; "1" or any other value shows the already-applied
				// toast. The zero check compares text, so "0.00" is refused but "0" or "0.0" would
				// go on to intData.
				if("0".equals(info.is_apply)){
					Appcontents.supplier_id = info.supplier_id;
					applying = info;
					if("0.00".equals(info.total_commission)){
						Toast.makeText(context, "佣金为0.00不能提现！", Toast.LENGTH_LONG).show();
					}else{
						intData();
					}
				}else{
					Toast.makeText(context, "已经提交申请了！", Toast.LENGTH_LONG).show();
				}
			
			}
		});
		return item;
	}
	public void intData(){
		// The reachability check uses IncomeAty.incomeAty, while the failure toast uses the
		// adapter's context.
		if (NetWorkUtils.checkNetWork(IncomeAty.incomeAty)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// m is the current time in milliseconds and str its last five digits; here
					// only agent_id is signed with them.
					String m = String.valueOf(new Date().getTime());
					String str = m.substring(m.length() - 5, m.length());
					String agent_id = SharedPreferencesUtil.getInstance(context).getString("agent_id", "");
					// 验证字符串
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("agent_id", agent_id);
					// Starts empty, so if getSignature throws, an empty tk is sent.
					String tk = "";// 每个请求自己的签名
					try {
						tk = MD5Utils.getSignature(map, m, str);
					} catch (IOException e) {
						e.printStackTrace();
					}
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("agent_id", agent_id));
					params.add(new BasicNameValuePair("tk", tk));
					params.add(new BasicNameValuePair("t", m));
					HttpConnectionUtils httpConn = new HttpConnectionUtils(
							accountHandler);
					httpConn.post(ApiConfig.ISADDDRAWACCOUNT, params);
				}
			}).start();
		} else {
			Toast.makeText(context, "网络异常！", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Handles the account check. A code of "1" with data that is empty or "[]" shows a network
	 * error; is_success "1" opens the amount dialog; any other value asks for bank details and
	 * opens ReflectAccountAty. A missing is_success key throws JSONException, which is only
	 * printed.
	 */
	private Handler accountHandler = new HttpHandler(IncomeAty.incomeAty) {

		@Override
		protected void succeed(String responseData) {
			Json json = new Json();
			try {
				String code = json.resultJsonCode(responseData);
				if ("1".equals(code)) {
					String responseContent = json.resultJsonData(responseData);
					if ("[]".equals(responseContent) || responseContent.length()<=0) { // 判断返回值
						Toast.makeText(IncomeAty.incomeAty, "网络异常！", Toast.LENGTH_LONG).show();
					} else {

						JSONObject dataJson = new JSONObject(responseContent);
						String is_success = dataJson.getString("is_success");
						if ("1".equals(is_success)) {
							showMessage();
						} else {
							Toast.makeText(IncomeAty.incomeAty, "请填体现银行信息！ ", Toast.LENGTH_LONG).show();
							IncomeAty.incomeAty.startActivity(
									new Intent(IncomeAty.incomeAty,ReflectAccountAty.class));
						}
					}

				} else { // 出错代码
					Toast.makeText(IncomeAty.incomeAty, json.resultJsonMsg(responseData),Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Handles the withdrawal reply and also re-enables the confirm button that intwithdrawData
	 * disabled.
	 */
	private Handler withdrawHandler = new HttpHandler(IncomeAty.incomeAty) {

		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			// 这次申请有了回音，确认按钮才能再按
			if (message.what != HttpConnectionUtils.DID_START) {
				dlg.findViewById(R.id.message_sure).setEnabled(true);
			}
		}

		@Override
		protected void succeed(String responseData) {
			Json json = new Json();
			System.out.println("数据返回结果 ====");
			try {
				String code = json.resultJsonCode(responseData);
				if ("1".equals(code)) {
					String responseContent = json.resultJsonData(responseData);
					if ("[]".equals(responseContent) || responseContent.length()<=0) { // 判断返回值
						Toast.makeText(IncomeAty.incomeAty, "网络异常！", Toast.LENGTH_LONG).show();
					} else {

						JSONObject dataJson = new JSONObject(responseContent);
						String is_success = dataJson.getString("is_success");
						// is_success is read as an integer, and any value above 0, such as "1" or
						// "2", counts as success.
						if (Integer.valueOf(is_success) > 0) {
							Toast.makeText(IncomeAty.incomeAty, "申请提现成功！ ", Toast.LENGTH_LONG).show();						
							// The row now shows the request and refuses another one.
							applying.is_apply = "1";
							notifyDataSetChanged();
							dlg.dismiss();
						} else {
							Toast.makeText(IncomeAty.incomeAty, "申请提现失败！ ", Toast.LENGTH_LONG).show();
							
						}
					}

				} else { // 出错代码
					Toast.makeText(IncomeAty.incomeAty, json.resultJsonMsg(responseData),Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	// 申请提现
	private void showMessage() {
		// The content view is set after show, so the custom layout replaces the one AlertDialog
		// installs when it is first shown.
		dlg = new AlertDialog.Builder(IncomeAty.incomeAty).create();
		dlg.show();
		/*
		 * 以下代码作用为让dialog宽度充满屏幕。
		 */
		WindowManager windowManager = IncomeAty.incomeAty.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
		// Makes the dialog as wide as the display in pixels.
		lp.width = display.getWidth();
		dlg.getWindow().setAttributes(lp);
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_withdraw);
		// 设置显示位置
		window.setGravity(Gravity.CENTER);
		ed_amount = (EditText) window.findViewById(R.id.mima);
		LinearLayout withdraw_back = (LinearLayout) window.findViewById(R.id.withdraw_back);
		// AlertDialog sets FLAG_ALT_FOCUSABLE_IM when its own content has no focusable view;
		// clearing it lets the amount EditText raise the soft keyboard.
		dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// 确认提现
		Button message_sure = (Button) window
				.findViewById(R.id.message_sure);
		message_sure.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Only empty or all-whitespace input is refused here; any other text is sent as
				// typed, with no numeric check.
				String amount = ed_amount.getText().toString().trim();
				if("".equals(amount)){
					Toast.makeText(IncomeAty.incomeAty, "请输入提现金额！", Toast.LENGTH_SHORT).show();
				}else{
					intwithdrawData();
				}
						
			}
		});
		withdraw_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
			}
		});
	}
	/**
	 * Sends the typed amount for the supplier held in Appcontents.supplier_id, and the reply goes
	 * to withdrawHandler.
	 */
	public void intwithdrawData(){
		if (NetWorkUtils.checkNetWork(IncomeAty.incomeAty)) {
			// 等这次申请的回音，期间确认按钮不能再按
			dlg.findViewById(R.id.message_sure).setEnabled(false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					String m = String.valueOf(new Date().getTime());
					String str = m.substring(m.length() - 5, m.length());
					String agent_id = SharedPreferencesUtil.getInstance(context).getString("agent_id", "");
					// The amount is read again on the background thread, and it is signed together
					// with agent_id and the shared supplier_id.
					String amount = ed_amount.getText().toString().trim();
					// 验证字符串
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("agent_id", agent_id);
					map.put("supplier_id", Appcontents.supplier_id);
					map.put("amount", amount);
					String tk = "";// 每个请求自己的签名
					try {
						tk = MD5Utils.getSignature(map, m, str);
					} catch (IOException e) {
						e.printStackTrace();
					}
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("agent_id", agent_id));
					params.add(new BasicNameValuePair("supplier_id", Appcontents.supplier_id));
					params.add(new BasicNameValuePair("amount", amount));
					params.add(new BasicNameValuePair("tk", tk));
					params.add(new BasicNameValuePair("t", m));
					HttpConnectionUtils httpConn = new HttpConnectionUtils(
							withdrawHandler);
					httpConn.post(ApiConfig.SETEMBODIEDAMOUNT, params);
				}
			}).start();
		} else {
			Toast.makeText(context, "网络异常！", Toast.LENGTH_SHORT).show();
		}
	}
}
