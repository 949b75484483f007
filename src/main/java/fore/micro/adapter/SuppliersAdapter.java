/*
 * Binds SuppliersInfo entries into rows that show a round avatar, the title and four totals:
 * items, new items, income and orders. Tapping a row opens the supplier details screen. The chosen
 * supplier is handed over through the static Appcontents.supplier_id, which is set just before
 * SupplierDetailsAty starts. clearItems and addItems edit the caller's list in place, and only
 * addItems asks for a redraw.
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
import fore.micro.activity.homepage.suppliers.SupplierDetailsAty;
import fore.micro.info.SuppliersInfo;
import fore.micro.util.Options;
import fore.micro.util.Tool;
import fore.micro.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SuppliersAdapter extends BaseAdapter {
	private Context context;
	private List<SuppliersInfo> list = new ArrayList<SuppliersInfo>();
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	
	public SuppliersAdapter(List<SuppliersInfo> list, Context context) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		// The image options are fetched once and reused for every row.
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
		// The id equals the position, so it is not stable across inserts.
		return position;
	}

	/**
	 * No notification is sent here; the view refreshes on the next addItems.
	 */
	public void clearItems() {
		if (list.size() > 0) {
			list.clear();
		}
	}

	/**
	 * Inserts at position when 0 <= position <= count, and appends for anything else, such as -1
	 * or count + 1.
	 */
	public void addItems(int position, List<SuppliersInfo> list) {
		if ((position <= getCount()) && (position >= 0))
			this.list.addAll(position, list);
		else
			this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * The click listener opens the supplier the row was bound to, whatever the list holds at that
	 * index by the time of the click.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates only when there is no recycled row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_suppliers_item, parent, false);
		}

		// The six child views are looked up through Tool.ViewHolder.get on every bind.
		final CircleImageView headimg = Tool.ViewHolder.get(convertView,
				R.id.tv_suppliers_headimg);
		final TextView title = Tool.ViewHolder.get(convertView,
				R.id.tv_suppliers_name);
		final TextView tv_suppliers_totalnum = Tool.ViewHolder.get(convertView,
				R.id.tv_suppliers_totalnum);
		final TextView tv_suppliers_totalnewnum = Tool.ViewHolder.get(convertView,
				R.id.tv_suppliers_totalnewnum);
		final TextView tv_suppliers_income = Tool.ViewHolder.get(convertView,
				R.id.tv_suppliers_income);
		final TextView tv_suppliers_ordenum = Tool.ViewHolder.get(convertView,
				R.id.tv_suppliers_ordenum);	
		
		// info is captured at bind time, so the click later uses the item bound here even if the
		// list changes before the tap.
		final SuppliersInfo info = list.get(position);
		ImageLoader.getInstance().displayImage(list.get(position).avatar,
				headimg, options);
		// Each text read indexes the list again, which gives the same object as info while the
		// list does not change during this call.
		title.setText(list.get(position).title);
		tv_suppliers_totalnum.setText(list.get(position).total_item_num);
		tv_suppliers_totalnewnum.setText(list.get(position).total_item_new_num);
		tv_suppliers_income.setText(list.get(position).total_income);
		tv_suppliers_ordenum.setText(list.get(position).total_order_num);

		// A fresh listener replaces the old one each time a recycled row is bound.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The supplier shown in this row is passed through the shared static field, set
				// before startActivity.
				Appcontents.supplier_id = info.supplier_id;
				context.startActivity(new Intent(context, SupplierDetailsAty.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

			}

		});

		return convertView;
	}



}
