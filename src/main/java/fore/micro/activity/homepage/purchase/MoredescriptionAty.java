/*
 * Shows, inside a WebView, the page whose address arrives as the "url" extra, covered by a
 * progress dialog until loading ends. onCreate binds the views and shows the dialog, registers the
 * back button, and then initData configures the WebView and loads the address only when a network
 * is available. MyWebViewClient keeps every followed link inside this WebView and calls
 * setCookieWebView for links on the starting host. It also dismisses the dialog when a page
 * finishes or fails and replaces a failed page with a bundled error page. The hardware back key
 * walks the WebView history before leaving the screen.
 */
package fore.micro.activity.homepage.purchase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import fore.micr.R;
import fore.micro.activity.BaseActivity;
import fore.micro.util.NetWorkUtils;
import fore.micro.widget.CustomProgressDialog;

@SuppressLint("SetJavaScriptEnabled")
public class MoredescriptionAty extends BaseActivity implements
		View.OnClickListener, View.OnKeyListener {
	private WebView mwebview;
	private ImageView iv_specialsharedetails_back;
	private WebSettings webSettings;
	private Context context;
	private String url = "";
	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moredescription);
		this.context = getApplicationContext();
		url = this.getIntent().getStringExtra("url");
		initView();
		initonClickListener();
		initData();
	}

	private void initView() {
		this.mwebview = (WebView) findViewById(R.id.wv_moredescription);
		this.iv_specialsharedetails_back = (ImageView) findViewById(R.id.iv_moredescription_back);
		// The dialog is created once and stays up until the page finishes or fails, or there is no
		// network to load it.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
		}
		progressDialog.show();
	}

	private void initonClickListener() {

		this.iv_specialsharedetails_back.setOnClickListener(this);
	}

	private void initData() {
		if (NetWorkUtils.checkNetWork(context)) {
			mwebview.getSettings().setJavaScriptEnabled(true);
			webSettings = mwebview.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDefaultTextEncodingName("utf-8");// 设置字符集
			webSettings.setAllowFileAccess(false);// 不允许访问本地文件
			webSettings.setBuiltInZoomControls(false);// 不显示缩放按钮
			// Called before loadUrl, so whatever it sets is in place for the first request.
			setCookieWebView(context, url);// 设置cookie
			mwebview.loadUrl(url);
			mwebview.setWebViewClient(new MyWebViewClient());// 转跳页面

			mwebview.setOnKeyListener(this);

		} else {
			// Without a network nothing is loaded, so the dialog shown in initView is dismissed
			// here.
			progressDialog.dismiss();
			showToast("网络异常！");
		}
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the link in the same view keeps every navigation on
			// this screen; cookies are set again only when the link's host matches the starting
			// address.
			if (isSameHost(url)) {
				setCookieWebView(context, url);
			}
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progressDialog.dismiss();
			super.onPageFinished(view, url);

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			progressDialog.dismiss();
			// The bundled error page replaces the failed one. Its own load later calls
			// onPageFinished, where dismissing the already dismissed dialog has no effect.
			mwebview.loadUrl("file:///android_asset/error.html");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}


	@Override
	protected void onDestroy() {
		progressDialog.dismiss();// 页面没加载完就离开时
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_moredescription_back:
			// The on-screen back button hands the WebView to webViewback.
			webViewback(mwebview);
			break;

		default:
			break;
		}
	}

	private boolean isSameHost(String target) {
		if (url == null || target == null) {
			return false;
		}
		// Hosts are compared without regard to case. A base address without a host gives false,
		// and so does a target without a host, because equalsIgnoreCase returns false for null.
		String baseHost = Uri.parse(url).getHost();
		String targetHost = Uri.parse(target).getHost();
		return baseHost != null && baseHost.equalsIgnoreCase(targetHost);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only a back-key press while the WebView has history is consumed. Otherwise false lets
		// the activity handle the key and close as usual.
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyCode == KeyEvent.KEYCODE_BACK) && mwebview.canGoBack()) {
			mwebview.goBack();
			return true;
		}
		return false;
	}

}
