/*
 * Builds Universal Image Loader options for list images: one placeholder for the loading, empty
 * and failed cases, caching in memory and on disk, and RGB_565 decoding, which halves memory per
 * pixel but drops alpha.
 */
package fore.micro.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import fore.micr.R;

public class Options {

	/**
	 * 列表图片的显示设置
	 */
	public static DisplayImageOptions getListOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ico_notfind) // 加载中显示的图片
				.showImageForEmptyUri(R.drawable.ico_notfind) // url为空时显示的图片
				.showImageOnFail(R.drawable.ico_notfind) // 加载失败时显示的图片
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
