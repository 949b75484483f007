package fore.micro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fore.micr.R;
import fore.micro.util.Tool;

import java.util.List;

/**
 * 弹窗里的文字列表
 */
public class PopAdapter extends BaseAdapter {
	private List<String> list;
	private LayoutInflater inflater;

	public PopAdapter(Context context, List<String> list) {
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
			convertView = inflater.inflate(R.layout.adapter_pop_item, parent, false);
		}
		TextView name = Tool.ViewHolder.get(convertView, R.id.tv_pop_name);
		name.setText(list.get(position));
		return convertView;
	}
}
