/*
 * Shows the agent's profile screen, fetched from ApiConfig.GETMYINFO on create and again on each
 * restart. From here the user can edit the name, open the reflect-account screen, log out, or
 * replace the avatar. To replace the avatar, a CameraDialog routes its buttons back into onClick,
 * which launches the camera (request 1) or the gallery (request 2). onActivityResult decodes and
 * shrinks the picture into upbitmap and posts message 123. handler then calls doup, which runs
 * upload on a new thread. A successful upload calls initData again so the refreshed profile is
 * shown. filename links the camera launch to its result, and upbitmap links the result to upload.
 */
package fore.micro.activity.my.personalsettings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import fore.micr.R;
import fore.micro.activity.AppManager;
import fore.micro.activity.Appcontents;
import fore.micro.activity.BaseActivity;
import fore.micro.config.ApiConfig;
import fore.micro.net.HttpConnectionUtils;
import fore.micro.net.HttpHandler;
import fore.micro.net.HttpPostFile;
import fore.micro.net.Json;
import fore.micro.util.Base64Coder;
import fore.micro.util.Configure;
import fore.micro.util.GetPathFromUri4kitkat;
import fore.micro.util.MD5Utils;
import fore.micro.util.NetWorkUtils;
import fore.micro.util.SharedPreferencesUtil;
import fore.micro.util.ZoomBitmap;
import fore.micro.widget.CameraDialog;
import fore.micro.widget.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalSettingsAty extends BaseActivity implements
		View.OnClickListener {
	private ImageView iv_personalsettings_back;
	private Button bt_personalsettings_exit;
	private RelativeLayout rl_personalsettings;
	private RelativeLayout rl_personal_shopname;
	private RelativeLayout bt_personalsettings_reflect;
	private TextView tv_personal_shopname, tv_personal_phone;

	private Context context;

	/**
	 * Raw bytes of the gallery image, read through the content resolver.
	 */
	private byte[] mContent;

	private String filePath;
	private CameraDialog dialog;
	private CircleImageView iv_personaluser_image;
	/**
	 * This directory is created before the camera starts, but the capture file itself is placed in
	 * the external storage root.
	 */
	private String photoPath = "/sdcard/weigong/";

	/**
	 * Set when the camera is launched and read in onActivityResult case 1 to locate the photo.
	 */
	private String filename;
	/**
	 * The bitmap that upload compresses and sends; upload does nothing while it is null.
	 */
	private Bitmap upbitmap;

	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with AppManager, whose AppExit is called on logout.
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_main_personalsettings);
		// The activity itself rather than the application context, because onClick casts it to
		// Activity and dialogs are built from it.
		context = this;

		Configure.init(this);

		// Replaced by a new instance on each click of rl_personalsettings.
		dialog = new CameraDialog(context);

		postFile = new HttpPostFile(context);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ico_notfind) // 下载图片的时候显示的图片
				.showImageForEmptyUri(R.drawable.ico_notfind)// url是空的时候，显示的图片
				.showImageOnFail(R.drawable.ico_notfind)// 下载图片失败的时候显示的图片
				.resetViewBeforeLoading(true)
				.cacheOnDisk(true)
				// 是否缓存到本地
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置最低配置
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)
							)
				.cacheInMemory(false)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在sd卡中
				.build();
		initView();
		initonClickListener();

		initData();

	}

	private void initView() {
		iv_personalsettings_back = (ImageView) findViewById(R.id.iv_personalsettings_back);
		tv_personal_shopname = (TextView) findViewById(R.id.tv_personal_shopname);
		tv_personal_phone = (TextView) findViewById(R.id.tv_personal_phone);
		bt_personalsettings_exit = (Button) findViewById(R.id.bt_personalsettings_exit);
		rl_personalsettings = (RelativeLayout) findViewById(R.id.rl_personalsettings);
		iv_personaluser_image = (CircleImageView) findViewById(R.id.iv_personaluser_image);
		rl_personal_shopname = (RelativeLayout) findViewById(R.id.rl_personal_shopname);
		bt_personalsettings_reflect = (RelativeLayout) findViewById(R.id.bt_personalsettings_reflect);
		rl_personalsettings.setOnClickListener(this);
		bt_personalsettings_exit.setOnClickListener(this);
		rl_personal_shopname.setOnClickListener(this);
		bt_personalsettings_reflect.setOnClickListener(this);
	}

	/**
	 * Only the back button is wired here; the other views get their listeners in initView.
	 */
	private void initonClickListener() {
		iv_personalsettings_back.setOnClickListener(this);

	}

	private String tk;

	/**
	 * Builds the same kind of signed form as the shop-name screen, with only agent_id signed and
	 * posted alongside tk and t.
	 */
	private void initData() {
		if (NetWorkUtils.checkNetWork(context)) {

			new Thread(new Runnable() {

				@Override
				public void run() {
					// For a millisecond string ending in ...67890, tt is "67890".
					String t = String.valueOf(new Date().getTime());
					String tt = t.substring(t.length() - 5, t.length());
					String agent_id = SharedPreferencesUtil.getInstance(
							context).getString("agent_id", "");

					HashMap<String, String> params2 = new HashMap<String, String>();
					params2.put("agent_id", agent_id);
					try {
						tk = MD5Utils.getSignature(params2, t, tt);
					} catch (IOException e) {

						e.printStackTrace();
					}

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("agent_id", agent_id));
					params.add(new BasicNameValuePair("tk", tk));
					params.add(new BasicNameValuePair("t", t));

					HttpConnectionUtils httpConnectionUtils = new HttpConnectionUtils(
							handler1);
					httpConnectionUtils.post(ApiConfig.GETMYINFO, params);
				}
			}).start();
		} else {
			showToast("网络异常！");

		}
	}

	/**
	 * Receives the GETMYINFO response and fills the views.
	 */
	private Handler handler1 = new HttpHandler(this) {

		@Override
		protected void succeed(String result) {

			Json json = new Json();
			try {
				String isok = json.resultJsonCode(result);

				if ("1".equals(isok)) {

					String data = json.resultJsonData(result);
					if ("[]".equals(data) || data.length() <= 0) {

						showToast("网络异常！");

					} else {
						// Each getString throws if its key is missing, including the two whose
						// values are discarded below. Any missing key therefore skips the whole
						// display, and the error is only printed.
						JSONObject jsons = new JSONObject(data);
						// 手机号
						String mobile = jsons.getString("mobile");
						// 头像Url
						String headimgurl = jsons.getString("headimgurl");
						// 代理商名称
						String agent_name = jsons.getString("agent_name");

						// 现在版本
						String version_code = jsons.getString("version_code");
						// 版本描述
						String updata_contents = jsons
								.getString("updata_contents");
						// 下载地址
						String link_download = jsons
								.getString("link_download");
						// 推广商户数量
						jsons.getString("total_first_num");
						// 总收益
						jsons.getString("total_commission");

						tv_personal_phone.setText(mobile);
						tv_personal_shopname.setText(agent_name);
						ImageLoader.getInstance().displayImage(headimgurl,
								iv_personaluser_image, options);

						// The download link, version code and update text are kept in static
						// fields rather than shown on this screen.
						Appcontents.downloadapkurl = link_download;

						ApiConfig.VERSIONCODE = version_code;
						ApiConfig.UPDATA_CONTENTS = updata_contents;

					}
				} else {

					showToast(json.resultJsonMsg(result));

				}

			} catch (JSONException e) {

				e.printStackTrace();
			}

		}
	};

	@Override
	public void onClick(View v) {
		// Handles both the screen's views and the CameraDialog buttons (text_pictures, text_album,
		// txt_share__cancel), because the dialog is given this activity as its listener.
		switch (v.getId()) {
		case R.id.iv_personalsettings_back:
			finish();
			break;
		case R.id.rl_personalsettings:
			// The dialog must be given its view, then its listener, before it is shown.
			dialog = new CameraDialog(context);
			dialog.initView();
			dialog.setOnclickListener(this);
			dialog.show();
			break;
		case R.id.iv_personaluser_image:
			dialog.initView();
			dialog.setOnclickListener(this);
			dialog.show();
			break;
		case R.id.rl_personal_shopname:
			startActivity(new Intent(context, ModifyShopnameAty.class));
			break;
		case R.id.bt_personalsettings_reflect:
			startActivity(new Intent(context, ReflectAccountAty.class));
			break;

		case R.id.bt_personalsettings_exit:
			showExitAlert();
			break;
		case R.id.text_pictures:
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File fil = new File(photoPath);
			if (!fil.exists()) {
				fil.mkdir();

			}
			// For example, "WEIGON" + 1234 + ".png" gives WEIGON1234.png in the external storage
			// root; onActivityResult rebuilds the same path.
			filename = "WEIGON" + System.currentTimeMillis() + ".png";
			// EXTRA_OUTPUT makes the camera write the full image to that file, so case 1 reads the
			// file rather than the result intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
					Environment.getExternalStorageDirectory(), filename)));
			startActivityForResult(intent, 1);
			((Activity) context).overridePendingTransition(
					android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.text_album:
			Intent intent1 = new Intent(Intent.ACTION_PICK, null);
			intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent1, 2);
			((Activity) context).overridePendingTransition(
					android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.txt_share__cancel:
			dialog.dismiss();
			break;

		default:
			break;
		}

	}

	/**
	 * 安全退出
	 * 
	 */
	private void showExitAlert() {

		// The layout is set only after show(), because AlertDialog installs its own layout when
		// first shown and would replace an earlier setContentView.
		final Dialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();

		// 设置窗口的内容页面,dialogexit.xml文件中定义view内容
		window.setContentView(R.layout.dialogexit);
		// 为确认按钮添加事件,执行退出应用操作
		Button ok = (Button) window.findViewById(R.id.btn_ok);

		TextView t = (TextView) window.findViewById(R.id.dialogview);

		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				// Overwrites the saved login user id with an empty string, closes the activities
				// through AppManager, and sets Appcontents.exit_id to 1.
				String agent_id = "";

				SharedPreferencesUtil.getInstance(PersonalSettingsAty.this.context).saveLoginUserid(agent_id);
				AppManager.getInstance().AppExit(getApplicationContext());
				Appcontents.exit_id = 1;
				Toast.makeText(PersonalSettingsAty.this.context, "安全退出账号！",
						Toast.LENGTH_LONG).show();
				finish();
			}
		});

		// 关闭alert对话框架
		Button cancel = (Button) window.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}

	private Bitmap httpBitmap;
	private HttpPostFile postFile;

	/**
	 * Only RESULT_OK is handled; a cancelled camera or gallery leaves upbitmap and the avatar
	 * unchanged.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ContentResolver resolver = getContentResolver();
		Log.d("ppp", "onActivityResult");
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
			case 1:

				// The EXIF orientation of the captured file decides the rotation applied below.
				int degree = readPictureDegree(Environment
						.getExternalStorageDirectory().getPath() + "/"
						+ filename);

				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Sampling by 2 halves each side at decode time. A 4000x3000 photo decodes to
				// 2000x1500, becomes 1500x2000 after a 90 degree rotation, and zoomImage is then
				// asked for 750x1000.
				opts.inSampleSize = 2;

				Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getPath() + "/" + filename,opts);
				
				if (bitmap != null) {
					Bitmap newbitmap = rotaingImageView(degree, bitmap);
					float wight = newbitmap.getWidth();
					float height = newbitmap.getHeight();

					ZoomBitmap.zoomImage(newbitmap, wight / 2, height / 2);
					upbitmap = ZoomBitmap.zoomImage(newbitmap, wight / 2,
							height / 2);
					// Message 123 makes handler start the upload.
					handler.sendEmptyMessage(123);
				}

				break;
			case 2:

				if (data == null && "".equals(data)) {

				} else if (data.getData() == null) {

				} else {
					Uri sd = Uri.parse(data.getData().toString());

					 // Converts the gallery Uri to a file path so the file's size can be checked.
					 String ss = GetPathFromUri4kitkat.getPath(context, sd);

					File dF = new File(ss);

					try {

						// 得到原图大小
						int fileSize = 8388608;
						FileInputStream fis = null;
						fis = new FileInputStream(dF);
						if (fis.available() > fileSize) {
							Toast.makeText(context, "图片过大重新选择", Toast.LENGTH_LONG)
									.show();
						} else {
							Uri originalUri = data.getData();
							try {
								// These bytes are decoded, halved and shown at once as a preview.
								mContent = readStream(resolver.openInputStream(Uri
										.parse(originalUri.toString())));
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							upbitmap = getPicFromBytes(mContent, null);
							upbitmap = ZoomBitmap.zoomImage(upbitmap,
									upbitmap.getWidth() / 2 ,upbitmap.getHeight()/2);
							iv_personaluser_image.setImageBitmap(upbitmap);
							
							// The upload bitmap is decoded again from the file path, with no
							// sampling, and then halved; the preview and the upload come from
							// separate decodes.
							upbitmap = BitmapFactory.decodeFile(GetPathFromUri4kitkat.getPath(context, data.getData()));
							upbitmap = ZoomBitmap.zoomImage(upbitmap,
									upbitmap.getWidth() / 2 ,upbitmap.getHeight()/2);
							handler.sendEmptyMessage(123);
						}
						// Reached only when nothing above threw.
						fis.close();

					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
				;

			}
		}
	}

	/**
	 * Runs on the main thread. Message 123 starts the upload, message 2 shows httpBitmap, and
	 * message 3 shows the default head image.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 123:
				doup();
				break;
			case 2:

				iv_personaluser_image.setImageBitmap(httpBitmap);
				break;
			case 3:

				Bitmap bm = BitmapFactory.decodeResource(PersonalSettingsAty.this.context.getResources(),
						R.drawable.user_head_img);
				iv_personaluser_image.setImageBitmap(bm);

				break;
			}
		};
	};

	/**
	 * 判断网络执行上传
	 * 
	 */

	private void doup() {
		// The network work is moved to a new thread because upload performs a blocking HTTP
		// request.
		if (!NetWorkUtils.checkNetWork(context)) {
			Toast.makeText(context, "当前无网络", Toast.LENGTH_LONG).show();
		} else {

			new Thread() {
				public void run() {
					super.run();
					upload();
				}
			}.start();

		}
	}

	private final String TAG = "personalsettingsAty";
	/**
	 * 读取照片旋转角度
	 * 
	 * @param path
	 *            照片路径
	 * @return 角度
	 */
	@SuppressLint("NewApi")
	public static int readPictureDegree(String path) {
		// Returns 0 for a normal or missing orientation, for any tag other than the three
		// rotations, and when the file cannot be read.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
	/**
	 * Upload endpoint; every avatar upload posts here.
	 */
	private final String HOST = ApiConfig.UPLOADHEADIMG;
	/**
	 * For 90 or 270 degrees, width and height swap in the returned bitmap; the filter flag smooths
	 * the resampling.
	 */
	public Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}



	/**
	 * 从Uri中取出绝对路径
	 */
	protected String getAbsoluteImagePath(Uri uri) {
		// Reads the DATA column of the first row the query returns.
		String path = "";

		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		path = cursor.getString(column_index);

		return path;
	}

	/**
	 * Compresses upbitmap to JPEG at quality 60, Base64-encodes it, and posts it as a form
	 * together with agent_id.
	 */
	public void upload() {

		ByteArrayOutputStream outstream = new ByteArrayOutputStream();
		if(upbitmap != null){
			
			upbitmap.compress(Bitmap.CompressFormat.JPEG, 60, outstream);
			byte[] data = outstream.toByteArray();
			String agent_id = SharedPreferencesUtil.getInstance(context).getString("agent_id", "");
			// 转成Base64
			String file = new String(Base64Coder.encodeLines(data));

		// A new client is made for each upload and shut down in the finally block.
		HttpClient httpClient = new DefaultHttpClient();


		System.out.println("file===" + file);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();// 存储要post的数据
		formparams.add(new BasicNameValuePair("file", file));
		formparams.add(new BasicNameValuePair("agent_id", agent_id));
		HttpPost postmethod = new HttpPost(HOST);

		try {
			
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(formparams,
					"UTF-8");
			postmethod
					.addHeader("Accept",
							"text/javascript, text/html, application/xml, text/xml");
			postmethod.addHeader("Accept-Charset", "GBK,utf-8;q=0.7,*;q=0.3");
			postmethod.addHeader("Accept-Encoding", "gzip,deflate,sdch");
			postmethod.addHeader("Connection", "Keep-Alive");
			postmethod.addHeader("Cache-Control", "no-cache");
			postmethod.addHeader("Content-Type", "application/x-www-form-urlencoded");
			postmethod.setEntity(ent);
			HttpResponse response = httpClient.execute(postmethod);
			response.getEntity();
			int statuCode = response.getStatusLine().getStatusCode();
					
			// Only the status code is checked; the response body is never read. A 200 re-fetches
			// the profile so the new avatar URL is loaded.
			if (200 == statuCode) {
				showToast("上传成功");
				dialog.dismiss();
				initData();
			} else {
				showToast("上传失败");
				dialog.dismiss();
			}
		}catch (Exception e){
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		}

	}

	/** 字节数组转图片 */
	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		// A null array throws NullPointerException when its length is read; bytes that cannot be
		// decoded return null.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams; on an
	 * exception, neither is closed here.
	 */
	public byte[] readStream(InputStream inStream) throws Exception {

		byte[] buffer = new byte[1024];

		int len = -1;

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();

		while ((len = inStream.read(buffer)) != -1) {

			outStream.write(buffer, 0, len);

		}

		byte[] data = outStream.toByteArray();
		
		outStream.close();

		inStream.close();

		return data;

	}
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Re-fetching on return lets a name changed in ModifyShopnameAty appear without recreating
		// the screen.
		initData();
	}

}
