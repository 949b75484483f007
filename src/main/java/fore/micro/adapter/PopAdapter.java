/*
 * Shows each string as is, in a single-text row with no item highlighted.
 */
package fore.micro.adapter;

import android.content.Context;

import fore.micr.R;

import java.util.List;

/**
 * 弹窗里的文字列表
 */
public class PopAdapter extends TextListAdapter<String> {

	public PopAdapter(Context context, List<String> list) {
		super(context, list, R.layout.adapter_text_item, -1);
	}

	@Override
	protected String getText(String item) {
		return item;
	}
}
