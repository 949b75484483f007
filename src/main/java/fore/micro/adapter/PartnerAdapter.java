/*
 * Binds PartnerInfo items into rows that show a round avatar, the name, two counts, the total
 * commission and the creation time. The list passed to the constructor is held by reference and
 * changed in place by clearItems and addItems, and only addItems asks for a redraw. Rows have no
 * click handling.
 */
package fore.micro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import fore.micr.R;
import fore.micro.info.PartnerInfo;
import fore.micro.util.Options;
import fore.micro.util.Tool;
import fore.micro.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class PartnerAdapter extends BaseAdapter {
	private Context context;
	private List<PartnerInfo> list = new ArrayList<PartnerInfo>();
	private LayoutInflater inflater;
	private DisplayImageOptions options;

	public PartnerAdapter(List<PartnerInfo> list, Context context) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		// The display options are fetched once and reused for every avatar load.
		this.options = Options.getListOptions();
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
		return position;
	}

	/**
	 * Clears without notifying; the next addItems triggers the redraw.
	 */
	public void clearItems() {
		if (list.size() > 0) {
			list.clear();
		}
	}

	/**
	 * A position from 0 to the current count inserts there; anything else, such as -1, appends.
	 */
	public void addItems(int position, List<PartnerInfo> list) {
		if ((position <= getCount()) && (position >= 0))
			this.list.addAll(position, list);
		else
			this.list.addAll(list);
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a missing row is inflated. A recycled row keeps its layout, and its child views are
		// looked up below on each bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_partner_item,
					parent, false);
		}

		// Tool.ViewHolder.get is called for all six views on every bind, whether the row is new or
		// recycled.
		final CircleImageView headimg = Tool.ViewHolder.get(convertView,
				R.id.tv_partner_headimg);
		final TextView name = Tool.ViewHolder.get(convertView,
				R.id.tv_partner_name);
		final TextView twonum = Tool.ViewHolder.get(convertView,
				R.id.tv_partner_twonum);
		final TextView threenum = Tool.ViewHolder.get(convertView,
				R.id.iv_partner_threenum);
		final TextView formance = Tool.ViewHolder.get(convertView,
				R.id.iv_partner_formance);
		final TextView iv_partner_time = Tool.ViewHolder.get(convertView,
				R.id.iv_partner_time);		

		final PartnerInfo info = list.get(position);
		name.setText(info.name);
		twonum.setText(info.twonum);
		threenum.setText(info.threenum);
		formance.setText(info.total_commission);
		iv_partner_time.setText(info.create_time);

		// Loads the headimg URL into the round view with the shared options, so a recycled row
		// starts a request for this position's picture.
		ImageLoader.getInstance().displayImage(list.get(position).headimg,
				headimg, options);

		return convertView;
	}

}
