/*
 * Binds PresentHistoryInfo records into rows that show the time, the amount with a currency sign,
 * the serial number, the bank, the name and a status badge. Each row is created once and its text
 * views are cached in a ViewHolder tag. Each bind copies the record's fields in and picks the
 * badge text and background from have_pay. clearItems and addItems edit the caller's list in
 * place.
 */
package fore.micro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fore.micr.R;
import fore.micro.info.PresentHistoryInfo;

import java.util.ArrayList;
import java.util.List;

public class PresentHistoryAdapter extends BaseAdapter {
	private Context context;
	private List<PresentHistoryInfo> list = new ArrayList<PresentHistoryInfo>();
	private LayoutInflater inflater;

	/**
	 * Keeps the caller's list itself, not a copy.
	 */
	public PresentHistoryAdapter(List<PresentHistoryInfo> list, Context context) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	/**
	 * No redraw is requested here.
	 */
	public void clearItems() {
		if (list.size() > 0) {
			list.clear();
		}
	}

	/**
	 * Valid insert positions run from 0 to count inclusive; any other position appends to the end.
	 */
	public void addItems(int position, List<PresentHistoryInfo> list) {
		if ((position <= getCount()) && (position >= 0))
			this.list.addAll(position, list);
		else
			this.list.addAll(list);
		notifyDataSetChanged();
	}

	@SuppressLint({ "InflateParams", "ResourceAsColor" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflation and the six findViewById lookups run only for a new row; a recycled row gets
		// its holder from its tag.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.activity_presenthistory_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tv_presenthistory_time = (TextView) convertView
					.findViewById(R.id.tv_presenthistory_time);
			viewHolder.tv_presenthistory_money = (TextView) convertView
					.findViewById(R.id.tv_presenthistory_money);
			viewHolder.tv_presenthistory_serialnum = (TextView) convertView
					.findViewById(R.id.tv_presenthistory_serialnum);
			viewHolder.tv_presenthistory_bank = (TextView) convertView
					.findViewById(R.id.tv_presenthistory_bank);
			viewHolder.tv_presenthistory_state = (TextView) convertView
					.findViewById(R.id.tv_presenthistory_state);
			viewHolder.tv_presenthistory_name = (TextView) convertView
					.findViewById(R.id.tv_presenthistory_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final PresentHistoryInfo index = list.get(position);
		viewHolder.tv_presenthistory_time.setText(index.time);
		// The yuan sign is prepended to the raw string, so "12.50" shows as "￥12.50"; no number
		// formatting is done.
		viewHolder.tv_presenthistory_money.setText("￥" + index.money);
		viewHolder.tv_presenthistory_serialnum.setText(index.serialnum);
		viewHolder.tv_presenthistory_bank.setText(index.bank);
		viewHolder.tv_presenthistory_name.setText(index.name);

		// have_pay codes "0" through "4" each set their own label and drawable. Any other value,
		// or null, leaves the label and background from the row's previous use.
		if("0".equals(index.have_pay)){
			viewHolder.tv_presenthistory_state.setText("待审核");
			viewHolder.tv_presenthistory_state.setBackgroundResource(R.drawable.bt_examine);
		}else if("1".equals(index.have_pay)){
			viewHolder.tv_presenthistory_state.setText("待支付");
			viewHolder.tv_presenthistory_state.setBackgroundResource(R.drawable.bt_pay);
		}else if("2".equals(index.have_pay)){
			viewHolder.tv_presenthistory_state.setText("已成功");
			viewHolder.tv_presenthistory_state.setBackgroundResource(R.drawable.bt_success);
		}else if("3".equals(index.have_pay)){
			viewHolder.tv_presenthistory_state.setText("被驳回");
			viewHolder.tv_presenthistory_state.setBackgroundResource(R.drawable.bt_reject);
		}else if("4".equals(index.have_pay)){
			viewHolder.tv_presenthistory_state.setText("已取消");
			viewHolder.tv_presenthistory_state.setBackgroundResource(R.drawable.bt_cancel);
		}

		return convertView;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter. Its fields hold the row's child views
	 * from the first inflation.
	 */
	static class ViewHolder {
		public TextView tv_presenthistory_time;
		public TextView tv_presenthistory_money;
		private TextView tv_presenthistory_state;
		public TextView tv_presenthistory_serialnum;
		private TextView tv_presenthistory_bank;
		public TextView tv_presenthistory_cardnum;
		private TextView tv_presenthistory_name;
	}

}
