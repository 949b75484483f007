package fore.micro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fore.micr.R;
import fore.micro.db.Search;
import fore.micro.util.Tool;

import java.util.ArrayList;

/**
 * 搜索历史列表，直接使用调用者的列表
 */
public class RecordAdapter extends BaseAdapter {
	private ArrayList<Search> list;
	private LayoutInflater inflater;

	public RecordAdapter(Context context, ArrayList<Search> list) {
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
			convertView = inflater.inflate(R.layout.adapter_record_item, parent, false);
		}
		TextView content = Tool.ViewHolder.get(convertView, R.id.tv_record_content);
		content.setText(list.get(position).getContent());
		return convertView;
	}
}
