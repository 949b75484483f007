/*
 * Shows an advertisement page in a WebView, taking the page address from the "url" intent extra.
 * onCreate inflates the layout, then initData checks the network; if it is up, initData builds and
 * configures a fresh WebView, loads the address and makes that WebView the whole content view; if
 * it is down, only a toast is shown. Link taps and the back key both move within the WebView's own
 * history.
 */
package fore.micro.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fore.micr.R;
import fore.micro.util.NetWorkUtils;

/**
 * WebView的广告展示界面
 */
public class AdvertisingDisplayAty extends BaseActivity {
	private WebView ad_webview;
	private Context context;
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_advertisingdisplay);
		context = getApplicationContext();
		url  = this.getIntent().getStringExtra("url");
		initView();
		initonClickListener();
		initData();
	}
	private void initView() {
		ad_webview = (WebView) findViewById(R.id.ad_webview);
	}
	private void initonClickListener() {
	}
	private void initData() {
		if(NetWorkUtils.checkNetWork(context)){
	        // A new WebView is created here, so ad_webview stops pointing at the one found in
	        // initView; setContentView below then replaces the inflated layout with this view.
	        ad_webview = new WebView(this); 
			WebSettings settings = ad_webview.getSettings();
	        settings.setSavePassword(false);
	        settings.setSaveFormData(false);
	        settings.setJavaScriptEnabled(true);
	        settings.setSupportZoom(true);
	        settings.setSupportMultipleWindows(true);
	        
	        WebSettings webSettings = ad_webview.getSettings();  
	          webSettings.setJavaScriptEnabled(true);
			// setCookieWebView comes from BaseActivity and runs before loadUrl with the same
			// address, so whatever it prepares is in place for the first request.
			setCookieWebView(context, url);
	          ad_webview.loadUrl(url);  
	          setContentView(ad_webview);  
	          ad_webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动条在内容区内以覆盖形式显示
	          ad_webview.setWebViewClient(new MyWebViewClient());
	          ad_webview.setOnKeyListener(new View.OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// Back is consumed only on key-down when there is history to return to;
						// otherwise false leaves the key to the activity.
						if(event.getAction() == KeyEvent.ACTION_DOWN){  
							if(keyCode == KeyEvent.KEYCODE_BACK && ad_webview.canGoBack()) {
								ad_webview.goBack();
								return true;
							}
						}
						return false;
					}
				});
		}else{
			showToast("网络异常！");
		}
	}
	private class MyWebViewClient extends  WebViewClient{  
        /**
         * Loading the link in this same view and returning true keeps navigation inside the
         * WebView rather than handing it to another app.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
            view.loadUrl(url);  
            return true;  

		} 
    }
}
