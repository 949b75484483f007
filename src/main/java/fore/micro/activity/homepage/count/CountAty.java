/*
 * Hosts a three-page swipe view of weekly, monthly and yearly order statistics, with a row of dot
 * indicators below it. onCreate publishes the activity in the static countAty before initView
 * builds the fragments, because each fragment's result handler is constructed from that field when
 * the fragment is created. initView wires a FragmentPagerAdapter over a fixed fragment list and
 * adds one dot per page. onPageSelected then moves the highlighted dot to the chosen page and
 * records its index in what, and the back image finishes the activity.
 */
package fore.micro.activity.homepage.count;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fore.micr.R;
import fore.micro.widget.animation.DepthPageTransformer;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class CountAty extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	
	/**
	 * Read by the three fragments when their handler fields are built; it is set in onCreate, so
	 * it holds the most recently created instance.
	 */
	public static CountAty countAty = null;
	private boolean isContinue = true;
	private ViewPager viewPager;
	private FragmentPagerAdapter mAdapter;
	private Context context;
	/**
	 * Holds the index of the currently selected page, written by onPageSelected.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	private ArrayList<Fragment> fragmentList;
	private WeekFragment fragment1;
	private MonthFragment fragment2;
	private YearFragment fragment3;
	private ImageView iv_count_back;
	// 圆点对象
	private ImageView[] imageViews;
	// 圆点容器
	private LinearLayout group;
	private ImageView imageView, pointimg;
	private String tk;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_count);
		context = getApplicationContext();
		// Must come before initView, because creating the fragments there runs their field
		// initializers, which pass this field to HttpHandler.
		countAty = this;
		initView();
		
	}
	private void initView() {
		iv_count_back = (ImageView)findViewById(R.id.iv_count_back);
		viewPager = (ViewPager) findViewById(R.id.count_vPager);
		group = (LinearLayout) findViewById(R.id.count_viewGroup);
		fragmentList = new ArrayList<Fragment>();
		fragment1 = new WeekFragment();
		fragment2 = new MonthFragment();
		fragment3 = new YearFragment();
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(fragment1);
		fragmentList.add(fragment2);
		fragmentList.add(fragment3);
		
		iv_count_back.setOnClickListener(this);
		
		// Pages come straight from fragmentList in order, so position 0 is the week page, 1 the
		// month page and 2 the year page.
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
		// arg0 ==1的时候表示正在滑动，arg0==2的时候表示滑动完毕了，arg0==0的时候表示什么都没做，就是停在那。
		
		viewPager.setOnPageChangeListener(this);
		
		viewPager.setPageTransformer(true, new DepthPageTransformer());
		// One dot per page; index i of imageViews matches pager position i, which onPageSelected
		// relies on.
		imageViews = new ImageView[fragmentList.size()];
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are in pixels and shared by every dot, since this one LayoutParams object is
		// reused.
		layoutParams.setMargins(5, 3, 5, 10); // 设置图片之间的距离
		for (int i = 0; i < fragmentList.size(); i++) {
			pointimg = new ImageView(context);
			pointimg.setLayoutParams(layoutParams);
			imageViews[i] = pointimg;
			// Page 0 is shown first, so only its dot starts highlighted.
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.count_point_true);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.count_point_false);
			}
			group.addView(imageViews[i]);

		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_count_back:
			finish();
			break;

		default:
			break;
		}
		
	}
	public void onPageScrollStateChanged(int arg0) 
	{
	    switch (arg0) {  
	    case 1:// 手势滑动中  
	        break;  
	    case 2:// 界面切换中  
	        break;  
	    case 0:// 滑动结束，即切换完毕或者加载完毕  
	        break;  
	    }  
	
	}
	public void onPageSelected(int arg0) {
		what.getAndSet(arg0);
		// After the loop the dot at arg0 is highlighted and every other dot is plain; for example,
		// selecting page 2 of 3 leaves dots 0 and 1 false and dot 2 true.
		for (int i = 0; i < imageViews.length; i++) {
			imageViews[arg0].setBackgroundResource(R.drawable.count_point_true);
			if (arg0 != i) {
				imageViews[i].setBackgroundResource(R.drawable.count_point_false);
			}
		}
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
}
