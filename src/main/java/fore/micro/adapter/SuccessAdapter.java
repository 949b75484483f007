/*
 * Binds order entries to rows that show the image, order number, receiver, amount and end time,
 * and lets callers add entries at a given position. It holds the caller's list, so entries added
 * through addItems also change that list.
 */
package fore.micro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import fore.micr.R;
import fore.micro.info.SuccessInfo;
import fore.micro.util.Options;
import fore.micro.util.Tool;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表适配器，直接使用调用者的列表
 */
public class SuccessAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this empty list with its argument.
	 */
	private List<SuccessInfo> list = new ArrayList<SuccessInfo>();
	private LayoutInflater inflater;
	private DisplayImageOptions options;

	public SuccessAdapter(List<SuccessInfo> list, Context context) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.options = Options.getListOptions();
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
		return postion;
	}

	/**
	 * 0 到 getCount() 之间插入到该位置，其他值追加到末尾
	 */
	public void addItems(int position, List<SuccessInfo> list) {
		// A position equal to getCount also appends. E.g. with 5 items, position 2 inserts before
		// the third row, while 5, -1 or 9 all append at the end.
		if ((position <= getCount()) && (position >= 0))
			this.list.addAll(position, list);
		else
			this.list.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is offered. Reused rows get every field
		// overwritten below, so nothing from the previous item stays.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_success_item, parent, false);
		}
		final ImageView img = Tool.ViewHolder.get(convertView, R.id.iv_success_img);
		final TextView orderno = Tool.ViewHolder.get(convertView, R.id.tv_success_orderno);
		final TextView receiver = Tool.ViewHolder.get(convertView, R.id.tv_success_receiver);
		final TextView money = Tool.ViewHolder.get(convertView, R.id.tv_success_money);
		final TextView time = Tool.ViewHolder.get(convertView, R.id.tv_success_time);

		SuccessInfo info = list.get(position);
		orderno.setText("订单号：" + info.order_no);
		receiver.setText("收货人：" + info.receiver_name);
		money.setText("￥" + info.money);
		time.setText(info.end_time);
		// Every row uses the same image options, taken once in the constructor.
		ImageLoader.getInstance().displayImage(info.img, img, options);
		return convertView;
	}
}
