package com.cymenix.cordova.plugin;

/**
 * One manufacturer's push credentials, as read by INITPUSHKEY.
 */
public class PushAccount {
	private String appid;
	private String key;

	public PushAccount(String appid, String key) {
		this.appid = appid;
		this.key = key;
	}

	public String getAppid() {
		return appid;
	}

	public String getKey() {
		return key;
	}
}
