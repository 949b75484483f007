/*
 * Builds one guide page per image, pairing guideImgs and guideTexts by index, and shows them in a
 * ViewPager. Only the last page's button is visible. Tapping it stores the first-boot flag "1" and
 * finishes, returning to the screen beneath.
 */
package fore.micro.activity.guidepage;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import fore.micr.R;
import fore.micro.activity.BaseActivity;
import fore.micro.adapter.MyAdPageAdapter;
import fore.micro.util.MySharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：第一次启动时展示，最后一页点击“立即体验”记录已启动过并回到登录页
 */
public class GuidePageAty extends BaseActivity implements View.OnClickListener {
	private Context context;
	private ViewPager vp_guidepage;
	private List<View> guideViews = new ArrayList<View>();
	private int[] guideImgs = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };
	/**
	 * Must have at least as many entries as guideImgs, since both are read with the same index.
	 */
	private String[] guideTexts = { "海量货源，一键代理", "轻松分销，佣金到账", "订单收益，随时掌握" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guidepage);
		context = this;
		initView();
	}

	private void initView() {
		vp_guidepage = (ViewPager) findViewById(R.id.vp_guidepage);
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < guideImgs.length; i++) {
			// Inflated without a parent so the pager adapter can attach it later.
			View view = inflater.inflate(R.layout.item_guidepage, null);
			((ImageView) view.findViewById(R.id.iv_guidepage_img)).setImageResource(guideImgs[i]);
			((TextView) view.findViewById(R.id.tv_guidepage_text)).setText(guideTexts[i]);
			Button bt_guidepage_start = (Button) view.findViewById(R.id.bt_guidepage_start);
			// 只有最后一页显示按钮
			if (i == guideImgs.length - 1) {
				bt_guidepage_start.setVisibility(View.VISIBLE);
				bt_guidepage_start.setOnClickListener(this);
			} else {
				// GONE, so the hidden button takes no space on the earlier pages.
				bt_guidepage_start.setVisibility(View.GONE);
			}
			guideViews.add(view);
		}
		// MyAdPageAdapter keeps this same list, so changing it later would change the pages it
		// reports.
		vp_guidepage.setAdapter(new MyAdPageAdapter(guideViews));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_guidepage_start:// 立即体验
			new MySharedPreferences(this).setSharedPreferencesContentFirstBoot("1");
			finish();
			break;
		default:
			break;
		}
	}
}
