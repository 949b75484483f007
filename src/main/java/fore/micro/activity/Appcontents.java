/*
 * Application subclass whose static fields hold app-wide state that other screens read and write:
 * user and item ids, update text, the exit flag, the download address and session cookies.
 * onCreate stores the application context, sets up the shared ImageLoader with a disk cache on
 * external storage, and reads the installed version code into GlobalInfo. saveCookie copies the
 * first four cookies of an HTTP client's store into preferences.
 */
package fore.micro.activity;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import fore.micro.info.GlobalInfo;
import fore.micro.util.SharedPreferencesUtil;

import java.io.File;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class Appcontents extends Application {
	public static Appcontents appcontents = null;
	
	private static  Context context;
	
    public static Cookie phpsessid,user_auth,user_auth_sign,shop_id;
    public static String user_id = "";  	//用户id
	public static String supplier_id = "";	//供应商id
	public static String total_commission = "";
	public static String item_id = "";   	//单号id
	public static String description = ""; 	//商品介绍
	public static String openid = ""; 
	public static int makeid =0;
	/**进入主界面弹出更新的对话框*/
	public static String updata_contents = "";
	public static int num = 0;
	/** 是退出的程序的判断参数*/
	public static int exit_id = 0;
	
	public static String downloadapkurl= "";
	
	/**
	 * Depends on onCreate having run first, because it reads the static context assigned there.
	 */
	public static Appcontents getIntstances() {
		if (appcontents == null) {
			appcontents = (Appcontents) context
					.getApplicationContext();
		}
		return appcontents;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		context= this;
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
		ImageLoader.getInstance().init(configuration);
		initImageLoader(getApplicationContext());
		initGlobal();
	}
	public static void initImageLoader(Context context) {
		  // Cached files go under this fixed external-storage folder and are named by the MD5 of
		  // the image URI. LIFO ordering means the most recently requested images are loaded
		  // first.
		  File cacheDir = new File("/mnt/sdcard/weigonapp/normal/Image/");
		  ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		  config.threadPriority(Thread.NORM_PRIORITY - 2);
		  config.denyCacheImageMultipleSizesInMemory();
		  config.diskCache(new UnlimitedDiskCache(cacheDir));
		  config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		  config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
		  config.tasksProcessingOrder(QueueProcessingType.LIFO);
		  config.writeDebugLogs();
		  // Initialize ImageLoader with configuration.
		  ImageLoader.getInstance().init(config.build());
		 }
	public void initGlobal(){
		try {
			// Reads the versionCode of this installed package; if the lookup throws, localVersion
			// keeps whatever value it had before.
			GlobalInfo.localVersion =  getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public static void saveCookie(DefaultHttpClient httpclient, Context content) {
		List<Cookie> cookies = httpclient.getCookieStore().getCookies();
		
		Cookie phpsessid = null,user_auth = null,user_auth_sign = null,shop_id = null;
		// 登录时设置四个cookie，少于四个的返回不覆盖已保存的
		if (cookies.size() >= 4) {
			for (int i = 0; i < cookies.size(); i++) {
				 phpsessid = cookies.get(0);
				 user_auth = cookies.get(1);
				 user_auth_sign = cookies.get(2);
				 shop_id = cookies.get(3);
			}
				// Example: a first cookie a=b with path / gives "a=b;domain=;path=/", and its
				// domain is stored separately in a2.
				String a1 = phpsessid.getName()+"="+phpsessid.getValue()+";domain="+";path="+phpsessid.getPath();
				String a2 = "domain="+phpsessid.getDomain();
				String a3 = "path="+phpsessid.getPath();
				String a4 = user_auth.getName()+"="+user_auth.getValue();
				String a5 = user_auth_sign.getName()+"="+user_auth_sign.getValue();
				String a6 = shop_id.getName()+"="+shop_id.getValue();
				// The write goes through the static application context, not the content argument.
				SharedPreferencesUtil.getInstance(context).saveCookie(a1,a2,a3,a4,a5,a6);
		}
	}
	
}
