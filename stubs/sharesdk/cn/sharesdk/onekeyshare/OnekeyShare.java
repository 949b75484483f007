// A plain stand-in for the unavailable share SDK, written for this app: keeps what it is given and
// lets the user pick a platform in a dialog; the share made is kept in lastShared/lastPlatform.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
	/** The platforms the app names. */
	public static final String[] PLATFORMS = { "Wechat", "SinaWeibo", "TencentWeibo" };

	/** The last share made and its platform. */
	public static Platform.ShareParams lastShared;
	public static Platform lastPlatform;

	/**
	 * These settings are stored but read by neither show nor share, so SSO, notifications, silent
	 * mode, title URL and site URL have no effect here, unlike in the share SDK.
	 */
	private boolean ssoDisabled;
	private int notificationIcon;
	private String notificationTitle;
	private String title;
	private String titleUrl;
	private String text;
	private String url;
	private String imageUrl;
	private String siteUrl;
	private boolean silent;
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;

	public void disableSSOWhenAuthorize() {
		ssoDisabled = true;
	}

	public void setNotification(int icon, String title) {
		notificationIcon = icon;
		notificationTitle = title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.customizeCallback = callback;
	}

	/**
	 * Unlike the share SDK, no platform is contacted: picking one of the three names only records
	 * the share and calls onComplete with an empty map.
	 */
	public void show(Context context) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setItems(PLATFORMS, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						share(new Platform(PLATFORMS[which]));
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (callback != null) {
							callback.onCancel(null, Platform.ACTION_SHARE);
						}
					}
				})
				.show();
	}

	private void share(Platform platform) {
		Platform.ShareParams params = new Platform.ShareParams(title, text, url, imageUrl);
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, params);
		}
		lastShared = params;
		lastPlatform = platform;
		if (callback != null) {
			callback.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>());
		}
	}
}
