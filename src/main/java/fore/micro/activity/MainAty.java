/*
 * Tab container for the app's five main screens, each an activity started from an Intent inside a
 * TabHost, with a radio group selecting the tabs. onCreate registers with AppManager, builds the
 * tabs and buttons, and stores itself in the static mainFragment. When Appcontents.exit_id is 0, a
 * Handler re-runs a check every 400 ms that jumps back to the first tab whenever the "mun"
 * preference is "1"; onDestroy stops that loop. The back key takes two presses to close the
 * screen.
 */
package fore.micro.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import fore.micr.R;
import fore.micro.activity.found.FoundMainAty;
import fore.micro.activity.homepage.HomePageMainAty;
import fore.micro.activity.homepage.purchase.PurchaseAty;
import fore.micro.activity.login.LoginAty;
import fore.micro.activity.my.MyMainAty;
import fore.micro.activity.news.NewsMainAty;
import fore.micro.util.NetWorkUtils;
import fore.micro.util.SharedPreferencesUtil;

/** * main-fragment:5个tab选项
 *   @function 点击tab选项之后切换相应页面，并切换按钮的文字颜色
 *   
 */
public class MainAty  extends TabActivity{
	/** 定义个控件*/
	private RadioGroup  radioGroup;
	/**
	 * Used only for recoloring: the checked button's text turns orange and the other four turn
	 * gray.
	 */
	private RadioButton R1,R2,R3,R4,R5;
	private TextView  txt_tab_1,txt_tab_2,txt_tab_3,txt_tab_4, txt_tab_5;
	
	private HomePageMainAty homePageFragment;				//首页
	private FoundMainAty foundFragment;						//买卖
	private PurchaseAty purchaseAty;						//采购
	private NewsMainAty newsFragment;						//消息
	private MyMainAty myFragment;							//我的
	
	/**
	 * Counts the back presses left before the next one finishes the screen. It starts at 1 and is
	 * never reset, so the first press warns and the second one finishes.
	 */
	private int number=1;
	private Context context;
	
	private TabHost mtabHost;
	
	public static MainAty mainFragment;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.fragment_main);
		context = getApplicationContext();	
		initViews();
		mainFragment = this;
		
		Activity childActivity = this;
		//获取最顶层的父Activity
		while(childActivity.getParent() != null)
			childActivity = childActivity.getParent();                
		
		//若不是退出程序的操作
		if (0 == Appcontents.exit_id) {
			// The runnable reschedules itself before doing its check, so the loop keeps repeating
			// every 400 ms until onDestroy removes it. Writing "0" back after the switch makes
			// each "1" act only once. radioGroup.check also fires checkedChangeListener, which
			// recolors the buttons.
			mHandler = new Handler();
			mRunnable = new Runnable() {
				public void run() {	
					mHandler.postDelayed(this, 400);
					String ss=SharedPreferencesUtil.getInstance(context).getString("mun", "");
					if (ss.equals("1")) {
						mtabHost.setCurrentTabByTag("tab1");
						radioGroup.check(R.id.radio_1);
						SharedPreferencesUtil.getInstance(context).saveMun("0");
					}
				}
			};
			mHandler.post(mRunnable);
			
		} else if (1 == Appcontents.exit_id) {
			// With exit_id equal to 1, no polling starts and the first tab is simply selected;
			// mHandler then stays null.
			mtabHost.setCurrentTabByTag("tab1");
		}
	}
	/**初始化tab页和按钮*/
	private void initViews() {
		mtabHost = this.getTabHost();
		// The tags tab1 to tab5 are what the listener and the polling loop select by. Only tab2's
		// activity receives an extra, "mak" set to "2".
		mtabHost.addTab(mtabHost.newTabSpec("tab1")
				.setIndicator("1")
				.setContent(
						new Intent(this,
							HomePageMainAty.class)));
		mtabHost.addTab(mtabHost.newTabSpec("tab2")
				.setIndicator("2")
				.setContent(
						new Intent(this,
								FoundMainAty.class).putExtra("mak", "2")));
		mtabHost.addTab(mtabHost.newTabSpec("tab3")
				.setIndicator("3")
				.setContent(new Intent(this, PurchaseAty.class)));
		
		mtabHost.addTab(mtabHost.newTabSpec("tab4")
				.setIndicator("4")
				.setContent(new Intent(this, NewsMainAty.class)));
		
		mtabHost.addTab(mtabHost.newTabSpec("tab5")
				.setIndicator("5")
				.setContent(new Intent(this, MyMainAty.class)));
		
		radioGroup=(RadioGroup)findViewById(R.id.radiogroup);
		R1 = (RadioButton)findViewById(R.id.radio_1);
		R2 = (RadioButton)findViewById(R.id.radio_2);
		R3 = (RadioButton)findViewById(R.id.radio_3);
		R4 = (RadioButton)findViewById(R.id.radio_4);
		R5 = (RadioButton)findViewById(R.id.radio_5);
		
		// The listener is registered after the tabs exist, because each case switches the TabHost
		// by tag.
		radioGroup.setOnCheckedChangeListener(checkedChangeListener);
	}
	private RadioGroup.OnCheckedChangeListener checkedChangeListener=new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkId) {
			// Each case shows the tab whose tag matches the button and sets that button's color.
			// An id that matches no case changes neither the tab nor the colors.
			switch (checkId) {
				
				case R.id.radio_1:
					mtabHost.setCurrentTabByTag("tab1");
					R1.setTextColor(context.getResources().getColor(R.color.orange_color_text));
					R2.setTextColor(context.getResources().getColor(R.color.gray));
					R3.setTextColor(context.getResources().getColor(R.color.gray));
					R4.setTextColor(context.getResources().getColor(R.color.gray));
					R5.setTextColor(context.getResources().getColor(R.color.gray));
					break;
					
				case R.id.radio_2:
					mtabHost.setCurrentTabByTag("tab2");
					R2.setTextColor(context.getResources().getColor(R.color.orange_color_text));
					R1.setTextColor(context.getResources().getColor(R.color.gray));
					R3.setTextColor(context.getResources().getColor(R.color.gray));
					R4.setTextColor(context.getResources().getColor(R.color.gray));
					R5.setTextColor(context.getResources().getColor(R.color.gray));
					break;
			   
				case R.id.radio_3:
					mtabHost.setCurrentTabByTag("tab3");
					R3.setTextColor(context.getResources().getColor(R.color.orange_color_text));
					R2.setTextColor(context.getResources().getColor(R.color.gray));
					R1.setTextColor(context.getResources().getColor(R.color.gray));
					R4.setTextColor(context.getResources().getColor(R.color.gray));
					R5.setTextColor(context.getResources().getColor(R.color.gray));
					break;
					
				case R.id.radio_4:
					mtabHost.setCurrentTabByTag("tab4");
					R4.setTextColor(context.getResources().getColor(R.color.orange_color_text));
					R2.setTextColor(context.getResources().getColor(R.color.gray));
					R3.setTextColor(context.getResources().getColor(R.color.gray));
					R1.setTextColor(context.getResources().getColor(R.color.gray));
					R5.setTextColor(context.getResources().getColor(R.color.gray));
					break;
					
				case R.id.radio_5:
					mtabHost.setCurrentTabByTag("tab5");
					R5.setTextColor(context.getResources().getColor(R.color.orange_color_text));
					R2.setTextColor(context.getResources().getColor(R.color.gray));
					R3.setTextColor(context.getResources().getColor(R.color.gray));
					R1.setTextColor(context.getResources().getColor(R.color.gray));
					R4.setTextColor(context.getResources().getColor(R.color.gray));
					break;
			}
			
		}
	};
	/**
	 * When the network check fails, only a toast appears. When it passes, an empty stored
	 * seller_id sends the user to LoginAty and closes this screen.
	 */
	private void netNetWork(){
		if(!NetWorkUtils.checkNetWork(context)){
			Toast.makeText(context, "网络异常！", Toast.LENGTH_SHORT).show();
		}else{
			String token = SharedPreferencesUtil.getInstance(context).getString("seller_id", "");
			if("".equals(token)){
				startActivity(new Intent(getApplicationContext(), LoginAty.class));
				finish();
			}
		}
	}
	/**
	 * First press: any open LoginAty is finished, number drops from 1 to 0, a toast warns, and
	 * false is returned without calling super. Second press: number is below 1, so the screen
	 * finishes and the event is consumed. Keys other than back go to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 判断返回键
			if (number < 1) {
				finish();
				return true;
			} else {
					if(LoginAty.loginAty != null){
						LoginAty.loginAty.finish();
					}
				number--;
				Toast.makeText(context, "再按一次，退出应用", Toast.LENGTH_LONG).show();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/** 定时检查是否需要切回首页*/
    private Handler mHandler;
	private Runnable mRunnable;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停止定时检查，不再持有已关闭的界面
		if (mHandler != null) {
			// mHandler is null when exit_id was not 0 at creation, and in that case there is
			// nothing to remove.
			mHandler.removeCallbacks(mRunnable);
		}
	}
	

}
