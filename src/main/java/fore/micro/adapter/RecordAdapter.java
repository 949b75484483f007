/*
 * Shows the getContent text of each saved search in a single-text row, with no item highlighted.
 */
package fore.micro.adapter;

import android.content.Context;

import fore.micr.R;
import fore.micro.db.Search;

import java.util.ArrayList;

/**
 * 搜索历史列表，直接使用调用者的列表
 */
public class RecordAdapter extends TextListAdapter<Search> {

	public RecordAdapter(Context context, ArrayList<Search> list) {
		super(context, list, R.layout.adapter_text_item, -1);
	}

	@Override
	protected String getText(Search item) {
		return item.getContent();
	}
}
