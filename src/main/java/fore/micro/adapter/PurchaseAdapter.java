/*
 * Binds PurchaseInfo supplier entries into rows that show a round avatar, the supplier name,
 * class, place, item count and industry name. Tapping a row opens a purchase list for that
 * supplier. The tap hands the supplier id over through the static Appcontents.supplier_id before
 * starting PurchaseListAty, so that field holds the last supplier tapped. The caller's list is
 * shared and changed in place by clearItems and addItems.
 */
package fore.micro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import fore.micr.R;
import fore.micro.activity.Appcontents;
import fore.micro.activity.homepage.purchase.PurchaseListAty;
import fore.micro.info.PurchaseInfo;
import fore.micro.util.Options;
import fore.micro.util.Tool;
import fore.micro.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class PurchaseAdapter extends BaseAdapter {
	private Context context;
	private List<PurchaseInfo> list = new ArrayList<PurchaseInfo>();
	private LayoutInflater inflater;
	private DisplayImageOptions options;

	public PurchaseAdapter(List<PurchaseInfo> list, Context context) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		// The image options are fetched once and shared by every avatar load.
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

	public void clearItems() {
		if (list.size() > 0) {
			list.clear();
		}
	}

	/**
	 * Inserts at a position from 0 to count and appends otherwise; only this method asks the list
	 * view to redraw.
	 */
	public void addItems(int position, List<PurchaseInfo> list) {
		if ((position <= getCount()) && (position >= 0))
			this.list.addAll(position, list);
		else
			this.list.addAll(list);
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when there is no recycled row to reuse.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.activity_adapter_purchase_item, parent, false);
		}

		// The child views are looked up through Tool.ViewHolder.get on each bind.
		final CircleImageView tv_purchase_headimg = Tool.ViewHolder.get(
				convertView, R.id.tv_purchase_headimg);
		final TextView name = Tool.ViewHolder
				.get(convertView, R.id.tv_purchase_name);
		final TextView tv_purchase_class = Tool.ViewHolder.get(convertView,
				R.id.tv_purchase_class);
		final TextView tv_purchase_place = Tool.ViewHolder.get(convertView,
				R.id.tv_purchase_place);
		final TextView tv_purchase_num = Tool.ViewHolder.get(convertView,
				R.id.tv_purchase_num);
		final TextView tv_purchase_belt = Tool.ViewHolder.get(convertView,
				R.id.tv_purchase_belt);

		// info is captured here for the click listener below, so a tap acts on the item bound in
		// this call.
		final PurchaseInfo info = list.get(position);
		name.setText(info.supplier_name);
		tv_purchase_class.setText(info.classname);
		tv_purchase_place.setText(info.place);
		tv_purchase_num.setText(info.total_items_num);
		tv_purchase_belt.setText(info.industry_name);
		ImageLoader.getInstance().displayImage(list.get(position).avatar,
				tv_purchase_headimg, options);

		// A new listener replaces the old one on each bind of a recycled row.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The static field must be set before startActivity, because the intent carries no
				// extras naming the supplier.
				Appcontents.supplier_id = info.supplier_id;
				context.startActivity(new Intent(context, PurchaseListAty.class)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

			}

		});

		return convertView;
	}

}
