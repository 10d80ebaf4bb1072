/*
 * Static state shared across the plugin's code: user info stored by setUserInfo, the socket
 * service, the last clicked push message and the plugin set in initialize.
 */
package com.cymenix.cordova.plugin;

import android.annotation.SuppressLint;

import com.gardafen.loodi.InternetService;

import org.json.JSONObject;

public class PushPluginUtil {
    public static String UrlHash = "";
    /**
     * getNotificationClicked reads this once and then clears it to null.
     */
    public static JSONObject tmpPushMsg = null;
    public static String UserId = "";
    public static String VechileId = "";
    public static String DeviceId = "";
    public static String URL = "";
    public static InternetService mService = null;

    @SuppressLint("StaticFieldLeak")
    public static PushPlugin pushPlugin = null;
}
