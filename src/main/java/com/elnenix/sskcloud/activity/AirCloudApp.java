/*
 * Holds objects the whole process shares through static fields: the Application instance recorded
 * in onCreate, a MediaPlayer and a configured BitmapUtils, each built on first request and reused
 * after that. It also builds an http URL from the Wi-Fi DHCP gateway.
 */
package com.elnenix.sskcloud.activity;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.sskcloud.utils.ConstantUtils;

public class AirCloudApp extends Application{
	private String WifiMac;
	
	private WifiManager mWifi;
	private static AirCloudApp airCloudApp;
	private static BitmapUtils bitmapUtils;
	public static MediaPlayer mMediaPlayer;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Stored here so getInstance and getAppContext return the running application.
		airCloudApp = this;
		System.out.println("---AirCloudApp----onCreate----->");
	}
	
	public static MediaPlayer getMediaPlayer(){
		// Created on the first call and shared after that; callers can also reach it through the
		// public field.
		if(mMediaPlayer == null){
			mMediaPlayer = new MediaPlayer();
		}
		return mMediaPlayer;
	}
	
	public static AirCloudApp getInstance() {
		if (airCloudApp == null) {
			System.out.println("---AirCloudApp----0----->");
			airCloudApp = new AirCloudApp();
		}
		return airCloudApp;
	}
	
	public String getWifiWay() {
		mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (!mWifi.isWifiEnabled()) {
			mWifi.setWifiEnabled(true);
		}

		WifiInfo wifiInfo = mWifi.getConnectionInfo();
		WifiMac = wifiInfo.getMacAddress();
		if (WifiMac == null) {
			WifiMac = "No Wifi Device";
		}
		return "http://" + FormatIP(mWifi.getDhcpInfo().gateway);
	}
	
	public static String FormatIP(int IpAddress) { 
		return Formatter.formatIpAddress(IpAddress); 
	}


	public BitmapUtils getBitmapUtils(Context context) {
		if (bitmapUtils == null) {
			// The two size arguments work out to 50 MB and 300 MB. Later calls ignore the context
			// passed in.
			bitmapUtils = new BitmapUtils(context,	ConstantUtils.DISKCACHEPATH, 1024 * 1024 * 50,1024* 1024* 300);
			bitmapUtils.configDiskCacheEnabled(true);
			bitmapUtils.configMemoryCacheEnabled(true);
			bitmapUtils.configDefaultShowOriginal(false);
			bitmapUtils.configThreadPoolSize(5);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_photo);
			// RGB_565 stores two bytes per pixel and no alpha.
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		}
		return bitmapUtils;
	}
	

	/**
	 * 当系统内存不足时，清除内存
	 */
	public void onLowMemory() {
		super.onLowMemory();
		BitmapCache.getInstance().clear();
	}
	
	/**
	 * The application that Android created, set in onCreate.
	 */
	public static Context getAppContext() {
		return airCloudApp;
	}
}
