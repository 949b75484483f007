/*
 * Shows the order screen as a two-page ViewPager holding an ObligationFragment and a
 * DeliveredFragment. Tapping either tab title moves the pager, and each page change recolours the
 * titles through selectTab. That way the titles follow both taps and swipes. The activity also
 * puts itself in the static orderAty field for the fragments to use.
 */
package fore.micro.activity.homepage.order;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fore.micr.R;

import java.util.ArrayList;

/**
 * 我的订单：待付款、已完成两页
 */
public class OrderAty extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Static, so it refers to the most recently created order screen.
	 */
	public static OrderAty orderAty = null;
	private ViewPager viewPager;
	private FragmentPagerAdapter mAdapter;
	private Context context;
	private ArrayList<Fragment> fragmentList;
	private ObligationFragment fragment1;
	private DeliveredFragment fragment2;
	private ImageView iv_order_back;
	private TextView tv_order_obligation, tv_order_delivered;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		// The application context is used here only to look up the tab colours.
		context = getApplicationContext();
		// 两个Fragment创建时就用OrderAty.orderAty生成请求的Handler，所以要先赋值
		orderAty = this;
		initView();
	}

	private void initView() {
		iv_order_back = (ImageView) findViewById(R.id.iv_order_back);
		tv_order_obligation = (TextView) findViewById(R.id.tv_order_obligation);
		tv_order_delivered = (TextView) findViewById(R.id.tv_order_delivered);
		viewPager = (ViewPager) findViewById(R.id.order_vPager);
		fragment1 = new ObligationFragment();
		fragment2 = new DeliveredFragment();
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(fragment1);
		fragmentList.add(fragment2);

		iv_order_back.setOnClickListener(this);
		tv_order_obligation.setOnClickListener(this);
		tv_order_delivered.setOnClickListener(this);

		// getItem returns the fragments built above, so each page keeps the same instance for the
		// life of the adapter.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return fragmentList.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragmentList.get(position);
			}
		};
		viewPager.setAdapter(mAdapter);
		viewPager.setOnPageChangeListener(this);
		// onPageSelected does not fire for the initial page, so the first tab is coloured here.
		selectTab(0);
	}

	/** 选中的标签变橙色，另一个变灰色 */
	private void selectTab(int position) {
		// Position 0 makes the first title orange and the second grey; position 1 does the
		// reverse.
		tv_order_obligation.setTextColor(context.getResources().getColor(
				position == 0 ? R.color.orange_color_text : R.color.gray));
		tv_order_delivered.setTextColor(context.getResources().getColor(
				position == 1 ? R.color.orange_color_text : R.color.gray));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_order_back:
			finish();
			break;
		case R.id.tv_order_obligation:// 待付款
			// Changing the page fires onPageSelected, which updates the colours.
			viewPager.setCurrentItem(0);
			break;
		case R.id.tv_order_delivered:// 已完成
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageSelected(int arg0) {
		selectTab(arg0);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
}
