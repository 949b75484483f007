/*
 * Shows a ShareSDK one-key share dialog with a title, text, link and image, then reports the
 * outcome as a toast. setShowShare registers this object as the platform listener, so the SDK's
 * onComplete, onCancel and onError callbacks land here. Each of them posts a message code through
 * UIHandler with this object as the callback. handleMessage then turns each code into a toast on
 * the context given to the constructor.
 */
package fore.micro.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import fore.micr.R;

import java.util.HashMap;

public class ShowShare extends Activity implements PlatformActionListener,Handler.Callback{
	private Context context;
	/**
	 * Message codes passed from the platform callbacks to handleMessage.
	 */
	private static final int SHARE_SUCCESS=1;
	private static final int SHARE_CANCEL=2;
	private static final int SHARE_ERROR=3;
	private static final int SHARE_AUTHORIZE=4;
	/**
	 * The stored context is used only for the toasts, while the dialog uses the context passed to
	 * setShowShare.
	 */
	public ShowShare(Context context){
		this.context=context;
	}
	public void setShowShare(Context context, final String title,final String content,String description,final String url,String imageURL){
		Log.e("showShare","title:"+title+"content:"+content+"description:"+description+"url:"+url+"imageURL:"+imageURL);
		// The SDK is initialized on every call, before the dialog is built.
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 

		// 通知栏标题
		oks.setNotification(R.drawable.ic_launcher,description);
		// title标题
		oks.setTitle(title);
		// titleUrl是标题的网络链接
		oks.setTitleUrl(url);
		// text是分享文本
		oks.setText(content);
		// 分享链接
		oks.setUrl(url);

		// imageUrl是图片的网络路径
		oks.setImageUrl(imageURL);
		oks.setSiteUrl(url);

		 oks.setSilent(false);

		// 执行图文分享的回调
		oks.setCallback(this);
		// Runs once for each chosen platform to adjust its parameters before sending.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				Log.i("", "onshare"+platform.getName());
				// Tencent and Sina get the link appended to the text, so text "Hi" with url u
				// gives "Hi u". Sina also drops the image URL.
				if(platform.getName().equals("TencentWeibo")){  //腾讯微博
					paramsToShare.setText(content+" "+url);
				}else if(platform.getName().equals("SinaWeibo")){  //新浪微博
					paramsToShare.setImageUrl(null);
					paramsToShare.setText(content+" "+url);
				}else if(platform.getName().contains("Wechat")){ // 微信好友，微信朋友圈
					paramsToShare.setText(title);
				}
				
			}
		});
		oks.show(context);
	}
	@Override  //取消
	public void onCancel(Platform arg0, int action) {
		  Log.i("", "onCancel");
		if(action == Platform.ACTION_SHARE){
			UIHandler.sendEmptyMessage(SHARE_CANCEL, this);
		}
	}

	@Override  //成功
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> arg2) {
		 Log.i("", "onComplete");
		if(action == Platform.ACTION_SHARE){
			 UIHandler.sendEmptyMessage(SHARE_SUCCESS, this);
			 Log.i("","响应分享事件");
			}
		 // When action is 1, this block and the next both run, queuing a success message and then
		 // an authorize message.
		 if(action == 1 )
		 {
			 Log.i("", "响应分享文本事件");
			 UIHandler.sendEmptyMessage(SHARE_SUCCESS, this);
			 Log.i("", "..");
		 }
		 if(action == 1 )
		 {
			 UIHandler.sendEmptyMessage(SHARE_AUTHORIZE, this);
			 Log.i("", "..");
		 }
		
	}
	@Override
	public void onError(Platform arg0, int action, Throwable arg2) {
		// Errors from actions other than sharing are ignored.
		if(action == Platform.ACTION_SHARE){
			UIHandler.sendEmptyMessage(SHARE_ERROR, this);
		}
		
	}
	@Override
	public boolean handleMessage(Message msg) {
		Log.i("", "what = "+msg.what);
		switch (msg.what) {
		case SHARE_SUCCESS:
			Log.i("", "arg1 = 分享成功");
			Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
			
			break;
		case SHARE_CANCEL:
			Log.i("", "arg1 = 取消分享");
			Toast.makeText(context, "取消分享", Toast.LENGTH_SHORT).show();;
			
			break;
		case SHARE_ERROR:
			Log.i("", "arg1 = 分享错误");
			Toast.makeText(context, "分享错误", Toast.LENGTH_SHORT).show();;
			break;
		case SHARE_AUTHORIZE:
			Toast.makeText(context, "授权", Toast.LENGTH_SHORT).show();;
			break;
		default:
			break;
		}
		return false;
	}

}
