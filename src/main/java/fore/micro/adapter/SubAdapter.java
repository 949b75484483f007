/*
 * Shows each category's class_name in a single-text row, with no item highlighted.
 */
package fore.micro.adapter;

import android.content.Context;

import fore.micr.R;
import fore.micro.info.CategoryPopInfo;

import java.util.List;

/**
 * 二级分类列表
 */
public class SubAdapter extends TextListAdapter<CategoryPopInfo> {

	public SubAdapter(Context context, List<CategoryPopInfo> list) {
		super(context, list, R.layout.adapter_text_item, -1);
	}

	@Override
	protected String getText(CategoryPopInfo item) {
		return item.class_name;
	}
}
