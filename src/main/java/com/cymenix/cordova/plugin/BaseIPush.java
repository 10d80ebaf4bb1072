package com.cymenix.cordova.plugin;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

public abstract class BaseIPush implements IPush {

	/**
	 * Registers with the maker's push client under the appid and key.
	 */
	protected abstract void register(Context context, String appid, String key);

	/**
	 * Registers only in the main process, so that the push client's own processes do not
	 * register again.
	 */
	@Override
	public void registerPush(CallbackContext callbackContext, Context context, String... args) {
		if (shouldInit(context)) {
			register(context, args[0], args[1]);
			callbackContext.success();
		} else {
			callbackContext.error("registerPush runs in the main process only");
		}
	}

	/**
	 * A maker's client without aliases keeps these, which tell the caller so.
	 */
	@Override
	public void setAlias(CallbackContext callbackContext, Context context, String alias, JSONArray args) {
		notSupported(callbackContext, "setAlias");
	}

	@Override
	public void unsetAlias(CallbackContext callbackContext, Context context, String alias, JSONArray args) {
		notSupported(callbackContext, "unsetAlias");
	}

	/**
	 * Where the maker's client has no switch of its own, disabling pauses push and enabling
	 * resumes it.
	 */
	@Override
	public void disablePush(CallbackContext callbackContext, Context context, JSONArray args) {
		pausePush(callbackContext, context, null, args);
	}

	@Override
	public void enablePush(CallbackContext callbackContext, Context context, JSONArray args) {
		resumePush(callbackContext, context, null, args);
	}

	@Override
	public void clearNotification(CallbackContext callbackContext, Context context, JSONArray args) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		callbackContext.success();
	}

	/**
	 * The notification id is args' first element.
	 */
	@Override
	public void clearNotificationById(CallbackContext callbackContext, Context context, JSONArray args) {
		try {
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(args.getInt(0));
			callbackContext.success();
		} catch (JSONException e) {
			callbackContext.error(e.getMessage());
		}
	}

	/**
	 * Tells the caller that this maker's push client has no such call.
	 */
	private void notSupported(CallbackContext callbackContext, String action) {
		callbackContext.error(action + " is not supported by " + getClass().getSimpleName());
	}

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
