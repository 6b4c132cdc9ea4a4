/*
 * Holds shared constant strings: the server request endpoints, the push connection settings, a
 * package and service name, and relative cache folder paths that FileUtils prefixes with a storage
 * root.
 */
package com.beltetia.http;

/** 常量 */
public class AppDefs {
	public static final String httpUrl  = "http://192.168.1.160:5656/PhoneInterface/PhoneInterface.aspx";
	public static final String httpUrl1 = "http://192.168.1.160:5656/PhoneInterface/PhoneInterface.aspx";
	public static final String httpUrlGet  = "http://192.168.1.160:5656/PhoneInterface/PhoneGet.aspx";
	
	public static final String PushHost    = "192.168.1.105";
	public static final String PushPort    = "5222";
	public static final String PushApiKey  = "1234567890";
	
	public static final String PACKAGENAME = "com.mc.utils";
	public static final String SERVICENAME = "com.mc.androidpn.client.McLicenseService";
	
	/**
	 * Each path builds on the one above and ends in a slash, so a file name can be appended
	 * directly; for example, AppImgPath is "mc/Cache/icon/".
	 */
	public static final String MainPath    = "mc/";
	public static final String CachePath  = MainPath + "Cache/";
	public static final String AccountPath = CachePath + "account/";
	public static final String AccountImg = AccountPath + "Img/";
	public static final String AppImgPath	 = CachePath + "icon/";
}
