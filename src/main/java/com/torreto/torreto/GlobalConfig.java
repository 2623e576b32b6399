/*
 * Holds app-wide mutable static settings read across the app: a test flag, a guide key and guide
 * version, a WeChat app id placeholder, a fixed map coordinate, a service phone number, the base
 * HTTP URL and four Universal Image Loader display option sets. The fields are plain public
 * statics with no synchronisation, so any assignment changes the value for every reader.
 */
package com.torreto.torreto;

import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 自定义的配置
 */
public class GlobalConfig {
	public static boolean isTest = false;

	public static String GUIDE_KEY = "guide_";
	public static String GUIDE_VERSION = "5";
	
	public static String WECHAT_APPID = "YOUR_WECHAT_APPID";

	/**
	 * Has no initializer, so it stays null until some code assigns it.
	 */
	public static String version;
	public static LatLng SU_ZHOU_LOCTION = new LatLng(31.31726, 120.74482);

	public static String SERVER_PHONE = "4001234567";
	public static String BASE_HTTP_URL = "http://api.example:8080/app/";
	
	/**
	 * Each of the four option sets caches in memory and on disk and shows one placeholder drawable
	 * while loading, on failure and for an empty URI; only that drawable differs between them.
	 */
	public static DisplayImageOptions avatarOption = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar).showImageOnLoading(R.drawable.default_avatar).build();

	public static DisplayImageOptions avatarLogin = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.logo_title_image).showImageOnFail(R.drawable.logo_title_image).showImageOnLoading(R.drawable.logo_title_image).build();


	public static DisplayImageOptions avatarTagLibrary = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.tag_default).showImageOnFail(R.drawable.tag_default).showImageOnLoading(R.drawable.tag_default).build();

	public static DisplayImageOptions imageOption = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.default_image).showImageOnFail(R.drawable.default_image).showImageOnLoading(R.drawable.default_image).build();

}
