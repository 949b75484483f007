/*
 * Downloads an image on a new background thread and, when the server answers 200 and the body
 * decodes, saves it as a PNG under ApiConfig.WECHATPATH, named from a new Data object's string
 * form plus ".png". The stream and the decoded bitmap sit in public static fields shared by every
 * call, and the caller gets no result or callback.
 */
package fore.micro.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import fore.micro.config.ApiConfig;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import m.framework.utils.Data;

public class AsyncImageLoader {
	public static InputStream inputStream = null;
	public static OutputStream outputStream = null;
	public static Bitmap bitmap;
	public static void ImageLoader(final String strurl){
		Thread thread=new Thread(){
		public void run() {
			try {
							URL url=new URL(strurl);
							HttpURLConnection co=(HttpURLConnection) url.openConnection();
							co.connect();
					 inputStream=co.getInputStream();
					 if(co.getResponseCode()==200){
						 bitmap=BitmapFactory.decodeStream(inputStream);
						 // A body that is not an image decodes to null and nothing is saved.
						 if(bitmap!=null){
							 File file=new File(ApiConfig.WECHATPATH+new Data()+".png");
							 outputStream=new BufferedOutputStream(new FileOutputStream(file));
							 // Android ignores the quality argument for PNG, so 80 does not change
							 // the saved file.
							 bitmap.compress(Bitmap.CompressFormat.PNG, 80, outputStream);
							 outputStream.close();
						 }
						 }
					 inputStream.close();
					 co.disconnect();
					 
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// An I/O failure is only printed, and the thread ends without telling the caller.
				e.printStackTrace();
			}
			
		}
	};
		thread.start();
	}
}
