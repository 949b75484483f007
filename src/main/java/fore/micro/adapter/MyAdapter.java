/*
 * Shows each category's class_name in a single-text row and highlights the item set by
 * setSelectItem; it starts with none selected.
 */
package fore.micro.adapter;

import android.content.Context;

import fore.micr.R;
import fore.micro.info.CategoryPopInfo;

import java.util.List;

/**
 * 一级分类列表，点中的一项显示为橙色
 */
public class MyAdapter extends TextListAdapter<CategoryPopInfo> {

	public MyAdapter(Context context, List<CategoryPopInfo> list) {
		super(context, list, R.layout.adapter_text_item, -1);
	}

	public void setSelectItem(int selectItem) {
		// Only stores the index; call notifyDataSetChanged for the colours to change.
		this.selected = selectItem;
	}

	@Override
	protected String getText(CategoryPopInfo item) {
		return item.class_name;
	}
}
