/*
 * Shows each string in a single-text row and colours the entry at index selected orange.
 */
package fore.micro.adapter;

import android.content.Context;

import fore.micr.R;

import java.util.ArrayList;

/**
 * 排序弹窗的列表，选中的一项显示为橙色
 */
public class SectionAdapter extends TextListAdapter<String> {

	public SectionAdapter(Context context, ArrayList<String> list, int selected, int secindex) {
		super(context, list, R.layout.adapter_text_item, selected);
	}

	@Override
	protected String getText(String item) {
		return item;
	}
}
