/*
 * Holds the application id and one PushAccount per device maker. The initPushKey action in
 * PushPlugin fills it from JSON, and initPushEngine then reads the single account that matches the
 * running device.
 */
package com.cymenix.cordova.plugin;

public class AllPushAccount {
	/**
	 * Read from the JSON's "applicationId" entry. Each maker field stays null until its setter
	 * runs.
	 */
	private String applicationId;
	private PushAccount xiaomi;
	private PushAccount huawei;
	private PushAccount vivo;
	private PushAccount oppo;
	private PushAccount meizu;

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public PushAccount getXiaomi() {
		return xiaomi;
	}

	public void setXiaomi(PushAccount xiaomi) {
		this.xiaomi = xiaomi;
	}

	public PushAccount getHuawei() {
		return huawei;
	}

	public void setHuawei(PushAccount huawei) {
		this.huawei = huawei;
	}

	public PushAccount getVivo() {
		return vivo;
	}

	public void setVivo(PushAccount vivo) {
		this.vivo = vivo;
	}

	public PushAccount getOppo() {
		return oppo;
	}

	public void setOppo(PushAccount oppo) {
		this.oppo = oppo;
	}

	public PushAccount getMeizu() {
		return meizu;
	}

	public void setMeizu(PushAccount meizu) {
		this.meizu = meizu;
	}
}
