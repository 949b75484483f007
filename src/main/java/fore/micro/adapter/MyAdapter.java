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
 * 一级分类列表，点中的一项显示为橙色
 */
public class MyAdapter extends BaseAdapter {
	private Context context;
	private List<CategoryPopInfo> list;
	private LayoutInflater inflater;
	private int selectItem = -1;

	public MyAdapter(Context context, List<CategoryPopInfo> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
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
			convertView = inflater.inflate(R.layout.adapter_my_item, parent, false);
		}
		TextView name = Tool.ViewHolder.get(convertView, R.id.tv_my_name);
		name.setText(list.get(position).class_name);
		name.setTextColor(context.getResources().getColor(
				position == selectItem ? R.color.orange_color_text : R.color.gray));
		return convertView;
	}
}
