/*
 * Saves bitmaps as PNG files into a three-level folder on external storage, built from
 * FirstFolder, SecondFolder and ThreeFolder. saveFile first calls createFolders, which makes any
 * missing level and returns the innermost folder path. When external storage is not mounted, it
 * shows a toast and returns an empty string instead.
 */
package fore.micro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageDownload {
	//图片保存路径
	public static String FirstFolder = "weifenxiaoapp";    
	public static String SecondFolder = "slideshow";  
	public static String ThreeFolder = "WeiXinImage";  
	/**
	 * These paths are computed once when the class loads, so assigning the public folder names
	 * later does not change them.
	 */
	private final static String ALBUM_PATH = Environment.getExternalStorageDirectory() + File.separator +  ImageDownload.FirstFolder + File.separator;
	private final static String Second_PATH = ALBUM_PATH + ImageDownload.SecondFolder + File.separator;
	public static String Three_PATH = Second_PATH + ImageDownload.ThreeFolder + File.separator;

	public static void saveFile(Context context, Bitmap bm, String fileName) throws IOException {
	   String newPath = createFolders(context);
	   File myCaptureFile = new File(newPath + fileName);
	   BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
	   // FileOutputStream replaces an existing file of the same name.
	   bm.compress(Bitmap.CompressFormat.PNG, 80, bos);
	   bos.flush(); 
	   bos.close();
	  }
	
	public static String createFolders(Context context) {
		   String newPath = "";
		   if (! Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {    
			    Toast.makeText(context, "请插入外部SD存储卡", Toast.LENGTH_SHORT).show();   
		   } else {   
			   /*创建第一层目录*/
			   File dirFirstFile = new  File(ALBUM_PATH);   
			   if(!dirFirstFile.exists()){   
			    // mkdir creates a single level, so the folders must be made outermost first, as
			    // done here.
			    dirFirstFile.mkdir();   
			   }
			   /*创建第二层目录*/
			   File dirSecondFile = new  File(Second_PATH);   
			   if(!dirSecondFile.exists()){   
			    dirSecondFile.mkdir();   
			   }
			   /*创建第三层目录*/
			   File dirThreeFile = new  File(Three_PATH);   
			   if(!dirThreeFile.exists()){   
			    dirThreeFile.mkdir();   
			   }
			   newPath = Three_PATH;   
		   }    
		   return  newPath;    
	  }
}
