/*
 * Binds FoundInfo items into rows that show a picture, the title, price, commission and supplier
 * name. Tapping a row opens the details screen for that item. Picasso loads the picture and uses
 * one fallback drawable both while loading and on failure. Before starting ListDetailstAty, the
 * tap saves the item and supplier ids through SharedPreferencesUtil, and the intent itself carries
 * no extras.
 */
package fore.micro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.picasso.Picasso;

import fore.micr.R;
import fore.micro.activity.homepage.purchase.ListDetailstAty;
import fore.micro.info.FoundInfo;
import fore.micro.util.Options;
import fore.micro.util.SharedPreferencesUtil;
import fore.micro.util.Tool;

import java.util.ArrayList;
import java.util.List;

public class PurchaseListAdapter extends BaseAdapter {
	private Context context;
	private List<FoundInfo> list = new ArrayList<FoundInfo>();
	private LayoutInflater inflater;
	private DisplayImageOptions options;

	public PurchaseListAdapter(List<FoundInfo> list, Context context) {
		this.context = context;
		// The caller's list is kept by reference, so changes on either side are shared.
		this.list = list;
		this.inflater = LayoutInflater.from(context);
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
	public void clearItems() {
		if (list.size() > 0) {
			list.clear();
		}
	}

	/**
	 * With 5 items, position 0 puts the new ones first, while position 6 or -1 appends them; the
	 * method then notifies the list view.
	 */
	public void addItems(int position, List<FoundInfo> list) {
		if ((position <= getCount()) && (position >= 0))
			this.list.addAll(position, list);
		else
			this.list.addAll(list);
		notifyDataSetChanged();
	}
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a row only when none is offered for reuse.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.activity_purchaselist_item, parent, false);
		}
		// Each view is fetched through Tool.ViewHolder.get on every bind.
		final ImageView img = Tool.ViewHolder.get(convertView,
				R.id.iv_purchaselist_img);
		final TextView name = Tool.ViewHolder.get(convertView,
				R.id.tv_purchaselist_name);
		final TextView price = Tool.ViewHolder.get(convertView,
				R.id.tv_purchaselist_price);
		final TextView commision = Tool.ViewHolder.get(convertView,
				R.id.tv_purchaselist_commision);
		final TextView from = Tool.ViewHolder.get(convertView,
				R.id.tv_purchaselist_from);
		final TextView view = Tool.ViewHolder.get(convertView,
				R.id.tv_purchaselist_place);
		
		final FoundInfo info = list.get(position);
		name.setText(info.title);
		price.setText(info.price);
		commision.setText(info.commision);
		from.setText(info.supplier_name);

		// Shows ico_notfind until img_path loads and keeps it if the load fails, so a recycled row
		// never shows the last item's picture.
		Picasso.with(context)
				.load(info.img_path)
				.placeholder(R.drawable.ico_notfind)
				.error(R.drawable.ico_notfind)
				.into(img);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both ids are saved before the activity starts, so they are in place when it
				// opens; a later tap overwrites them.
				SharedPreferencesUtil.getInstance(context).saveItem_id(info.item_id);
				SharedPreferencesUtil.getInstance(context).saveSupplier_id(
						info.supplier_id);
				context.startActivity(new Intent(context,
						ListDetailstAty.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		});
		return convertView;
	}

}
