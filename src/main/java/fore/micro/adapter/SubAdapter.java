package fore.micro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fore.micr.R;
import fore.micro.info.CategoryPopInfo;
import fore.micro.util.Tool;

import java.util.List;

/**
 * 二级分类列表
 */
public class SubAdapter extends BaseAdapter {
	private List<CategoryPopInfo> list;
	private LayoutInflater inflater;

	public SubAdapter(Context context, List<CategoryPopInfo> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_sub_item, parent, false);
		}
		TextView name = Tool.ViewHolder.get(convertView, R.id.tv_sub_name);
		name.setText(list.get(position).class_name);
		return convertView;
	}
}
