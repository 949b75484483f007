/*
 * Shows a web page whose address comes from the "url" intent extra, inside an embedded WebView
 * with a progress dialog over it. onCreate finds the views, wires the back image, then starts the
 * load, and must keep that order because the load uses the WebView and the dialog. The page is
 * loaded only when NetWorkUtils reports a connection; otherwise the dialog is dismissed and a
 * toast is shown. The inner client keeps followed links in the same WebView, setting cookies
 * before each load, and dismisses the dialog when a page finishes or fails; on failure it shows a
 * bundled error page. The hardware back key steps back through the WebView history while there is
 * any.
 */
package fore.micro.activity.homepage.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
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

public class CaptureWebViewAty extends BaseActivity implements View.OnClickListener, View.OnKeyListener {


    private Context context;
    private ImageView iv_captureWebView_back;
    private String url = "";
    private WebSettings webSettings;
    private CustomProgressDialog progressDialog;
    private WebView mwebview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capturewebview);
        // The application context is what the network check and the cookie setup receive.
        context = getApplicationContext();

        // This overwrites the empty default; getStringExtra returns null when the extra is absent.
        url = getIntent().getStringExtra("url");
        initView();
        initonClickListener();
        initData();
    }

    private void initView() {
        mwebview = (WebView) findViewById(R.id.wv_captureWebView);
        iv_captureWebView_back = (ImageView) findViewById(R.id.iv_captureWebView_back);

        // The dialog is built once and shown before any loading; onPageFinished, onReceivedError
        // or the offline branch of initData dismiss it.
        if (progressDialog == null)
            progressDialog = CustomProgressDialog.createDialog(this);
        progressDialog.show();


    }

    private void initonClickListener() {
        iv_captureWebView_back.setOnClickListener(this);

    }

    private void initData() {

        if (NetWorkUtils.checkNetWork(context)) {
            mwebview.getSettings().setJavaScriptEnabled(true);
            webSettings = mwebview.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDefaultTextEncodingName("utf-8");// 设置编码
            webSettings.setAllowFileAccess(false);// 不允许其访问本地文件
            webSettings.setBuiltInZoomControls(false);// 网页内容的缩放
            // Cookies for the address are set before loadUrl so that the first request can carry
            // them.
            setCookieWebView(context, url);
            mwebview.loadUrl(url);
            mwebview.setWebViewClient(new MyWebViewClient());
            // Without this listener, the back key would reach the activity directly and skip the
            // WebView history in onKey.
            mwebview.setOnKeyListener(this);
        } else {
            progressDialog.dismiss();
            showToast("网络异常！");
        }

    }


    private class MyWebViewClient extends WebViewClient {
        // 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each followed link gets its cookies set, then loads here; returning true marks the
            // navigation as handled by this code.
            setCookieWebView(context, url);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap facIcon) {
            super.onPageStarted(view, url, facIcon);
        }

        // 页面所有加载完毕时响应
        @Override
        public void onPageFinished(WebView view, String url) {
            progressDialog.dismiss();
            super.onPageFinished(view, url);
        }

        // 设置加载错误页面
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            progressDialog.dismiss();
            // The failed page is replaced with the bundled asset page, and the dialog has already
            // been dismissed above.
            mwebview.loadUrl("file:///android_asset/error.html");

            super.onReceivedError(view, errorCode, description, failingUrl);

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_captureWebView_back:
                webViewback(mwebview);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();


    }


    // 网页内按返回键时先在网页历史中后退
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // The key is consumed only on key-down when history exists; returning false otherwise
        // leaves the back key to the activity.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && keyCode == KeyEvent.KEYCODE_BACK && mwebview.canGoBack()) {
            mwebview.goBack();
            return true;
        }
        return false;
    }


}
