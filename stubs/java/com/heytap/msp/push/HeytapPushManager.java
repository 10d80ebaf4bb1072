package com.heytap.msp.push;

import android.content.Context;

/**
 * Stand-in for OPPO's push client, which no registry serves. It talks to no push service: it
 * keeps the app key and secret it was registered with and whether push is on.
 */
public class HeytapPushManager {
    private static String appKey;
    private static String appSecret;
    private static boolean pushOn;

    public static void register(Context context, String appKey, String appSecret) {
        HeytapPushManager.appKey = appKey;
        HeytapPushManager.appSecret = appSecret;
        pushOn = true;
    }

    public static void pausePush() {
        pushOn = false;
    }

    public static void resumePush() {
        pushOn = true;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getAppSecret() {
        return appSecret;
    }

    public static boolean isPushOn() {
        return pushOn;
    }
}
