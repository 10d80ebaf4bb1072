package com.cymenix.cordova.plugin;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public abstract class BaseIPush implements IPush {

	/**
	 * Returns true only when this pid runs under the package name, that is in the main process.
	 * Any other process gets false.
	 */
	protected boolean shouldInit(Context context) {
		ActivityManager am = ((ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = context.getPackageName();
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}
}
