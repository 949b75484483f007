/*
 * Base for the single-text lists. Subclasses give only the layout and getText, and getView colours
 * each row orange or grey depending on whether its position equals selected.
 */
package fore.micro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fore.micr.R;

import java.util.List;

/**
 * 弹窗和搜索历史里一行一段文字的列表，直接使用调用者的列表；选中的一项显示为橙色（-1 为没有选中）
 */
public abstract class TextListAdapter<T> extends BaseAdapter {
	private Context context;
	private List<T> list;
	private LayoutInflater inflater;
	private int layout;
	/**
	 * Protected so subclasses can change the highlighted row; -1 matches no position.
	 */
	protected int selected;

	public TextListAdapter(Context context, List<T> list, int layout, int selected) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.layout = layout;
		this.selected = selected;
	}

	/** 这一项显示的文字 */
	protected abstract String getText(T item);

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
		// The layout's root view must be a TextView, since both new and recycled rows are cast to
		// it.
		TextView name = (TextView) (convertView == null ? inflater.inflate(layout, parent, false) : convertView);
		name.setText(getText(list.get(position)));
		// The colour is set on every bind, so a recycled row never keeps an old highlight.
		name.setTextColor(context.getResources().getColor(
				position == selected ? R.color.orange_color_text : R.color.gray));
		return name;
	}
}
