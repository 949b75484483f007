package fore.micro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fore.micr.R;
import fore.micro.util.Tool;

import java.util.ArrayList;

/**
 * 排序弹窗的列表，选中的一项显示为橙色
 */
public class SectionAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> list;
	private LayoutInflater inflater;
	private int selected;

	public SectionAdapter(Context context, ArrayList<String> list, int selected, int secindex) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.selected = selected;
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
			convertView = inflater.inflate(R.layout.adapter_section_item, parent, false);
		}
		TextView name = Tool.ViewHolder.get(convertView, R.id.tv_section_name);
		name.setText(list.get(position));
		name.setTextColor(context.getResources().getColor(
				position == selected ? R.color.orange_color_text : R.color.gray));
		return convertView;
	}
}
