/*
 * Keeps four values in separate private SharedPreferences files, each under a key of the same
 * name: screen width, screen height, a device identifier string and a first-boot flag string.
 * Setters write with commit. Getters return 0 for an unset number and null for an unset string.
 */
package fore.micro.util;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharedPreferences {
	private SharedPreferences preferences_screenW;
	private SharedPreferences preferences_screenH;
	private SharedPreferences preferences_imei;
	private SharedPreferences preferencesFirstBoot;
	/**
	 * All four preference files are opened here, so any getter or setter can be called right after
	 * construction.
	 */
	public MySharedPreferences(Context context){
		preferences_screenW=context.getSharedPreferences("screenW", Context.MODE_PRIVATE);
		preferences_screenH=context.getSharedPreferences("screenH", Context.MODE_PRIVATE);
		preferences_imei=context.getSharedPreferences("imei", Context.MODE_PRIVATE);
		preferencesFirstBoot=context.getSharedPreferences("firstBoot", Context.MODE_PRIVATE);
	}
	/**
	 * Each editor is reassigned on every setter call and is read only inside that setter.
	 */
	private SharedPreferences.Editor screenW;
	private SharedPreferences.Editor screenH;
	private SharedPreferences.Editor imei;
	private SharedPreferences.Editor firstBoot;
	
	//设置SharedPreferences（记录屏幕宽度）
	public void setSharedPreferencesContent_screenW(int screen_W) {
		screenW = preferences_screenW.edit();
		screenW.putInt("screenW", screen_W);
		// commit writes before returning, but its boolean result is ignored, so a failed write
		// goes unreported.
		screenW.commit();
	}
	//获取SharedPreferences（获得屏幕宽度）
	public int getSharedPreferencesContent_screenW() {
		int content;
		content = preferences_screenW.getInt("screenW", 0);
		return content;
	}
	//设置SharedPreferences（记录屏幕高度）
	public void setSharedPreferencesContent_screenH(int screen_H) {
		screenH = preferences_screenH.edit();
		screenH.putInt("screenH", screen_H);
		screenH.commit();
	}
	//获取SharedPreferences（获得屏幕高度）
	public int getSharedPreferencesContent_screenH() {
		int content;
		content = preferences_screenH.getInt("screenH", 0);
		return content;
	}
	//设置SharedPreferences（记录手机唯一标识）
	public void setSharedPreferencesContent_imei(String tag) {
		imei = preferences_imei.edit();
		imei.putString("imei", tag);
		imei.commit();
	}
	//获取SharedPreferences（获得手机唯一标识）
	public String getSharedPreferencesContent_imei() {
		String content;
		// Null means no identifier has been stored yet, so callers must handle it.
		content = preferences_imei.getString("imei", null);
		return content;
	}
	//设置SharedPreferences（记录是否第一次开机）
	public void setSharedPreferencesContentFirstBoot(String _firstBoot) {
		firstBoot = preferencesFirstBoot.edit();
		firstBoot.putString("firstBoot", _firstBoot);
		firstBoot.commit();
	}
	//获得SharedPreferences（获得是否第一次开机）
	public String getSharedPreferencesContentFirstBoot() {
		String content;
		content = preferencesFirstBoot.getString("firstBoot", null);
		return content;
	}
}
