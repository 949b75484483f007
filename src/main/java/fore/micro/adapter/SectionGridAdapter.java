/*
 * Shows each category's class_name in the grid cell layout and colours the cell at index selected
 * orange. That layout's root must be a TextView.
 */
package fore.micro.adapter;

import android.content.Context;

import fore.micr.R;
import fore.micro.info.CategoryPopInfo;

import java.util.List;

/**
 * 筛选弹窗的格子（分类、发货地），选中的一项显示为橙色
 */
public class SectionGridAdapter extends TextListAdapter<CategoryPopInfo> {

	public SectionGridAdapter(Context context, List<CategoryPopInfo> list, int selected, int secindex) {
		super(context, list, R.layout.adapter_sectiongrid_item, selected);
	}

	@Override
	protected String getText(CategoryPopInfo item) {
		return item.class_name;
	}
}
