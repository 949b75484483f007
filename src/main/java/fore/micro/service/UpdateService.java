/*
 * Downloads the update package into the cache directory on a worker thread and shows progress in
 * one notification. Returning START_NOT_STICKY means the system does not restart the service if it
 * is killed. On success, install shares the file through a FileProvider, opens the installer and
 * turns the notification into a tap-to-install entry. On failure, the partial file is deleted and
 * a failure note is shown.
 */
package fore.micro.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.FileProvider;

import fore.micr.R;
import fore.micro.activity.Appcontents;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载新版本安装包，通知栏显示进度，下载完成后打开安装界面
 */
public class UpdateService extends Service {
	/** 安装包的文件名，放在应用的缓存目录（见 getApkFile） */
	public static final String APK_NAME = "weigong.apk";
	private static final String CHANNEL_ID = "update";
	/**
	 * Every update reuses this id, so each notify replaces the same notification instead of adding
	 * a new one.
	 */
	private static final int NOTIFY_ID = 1;

	private NotificationManager manager;
	private Notification.Builder builder;

	/** 下载的安装包，BaseActivity.cheanUpdateFile 删除的也是它 */
	public static File getApkFile(Context context) {
		return new File(context.getCacheDir(), APK_NAME);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(intent.getIntExtra("titleId", R.string.app_name)))
				.setContentText("0%")
				.setProgress(100, 0, false)
				.setOngoing(true);
		manager.notify(NOTIFY_ID, builder.build());

		new Thread() {
			public void run() {
				File apk = getApkFile(UpdateService.this);
				if (download(Appcontents.downloadapkurl, apk)) {
					install(apk);
				} else {
					apk.delete();
					builder.setContentText("下载失败").setProgress(0, 0, false).setOngoing(false);
					manager.notify(NOTIFY_ID, builder.build());
				}
				// stopSelf with startId stops the service only if no newer start request has
				// arrived in the meantime.
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}

	/** 下载到文件，通知栏按百分比更新 */
	private boolean download(String url, File file) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != 200) {
				return false;
			}
			// getContentLength is -1 when the server sends no length, and then the progress text
			// stays at 0% until the end.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			long done = 0;
			int percent = 0, len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
				done += len;
				// A notification is sent only when the whole percent rises. For example, with
				// total 1,000,000, done 19,000 gives 1 and the next update comes at 20,000, so
				// there are at most 100 updates. done is a long so that done*100 cannot overflow.
				if (total > 0 && done * 100 / total > percent) {
					percent = (int) (done * 100 / total);
					builder.setContentText(percent + "%").setProgress(100, percent, false);
					manager.notify(NOTIFY_ID, builder.build());
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 打开安装界面，通知栏也可点击安装 */
	private void install(File apk) {
		// The authority must match a FileProvider declared as this package name plus
		// .fileprovider, and that provider must share the cache path, otherwise getUriForFile
		// throws.
		Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// NEW_TASK is required to start an activity from a service, and the read grant lets the
		// installer open the content URI.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		builder.setContentText("下载完成，点击安装").setProgress(0, 0, false).setOngoing(false)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		manager.notify(NOTIFY_ID, builder.build());
		startActivity(intent);
	}
}
