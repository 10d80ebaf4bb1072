package com.huawei.hms.support.api.push;

import android.content.Context;

/**
 * Stand-in for Huawei's push client, which no registry serves. It talks to no push service: it
 * keeps the app id and key it was registered with and whether notifications are received. The
 * token comes to the app's PushReceiver as a broadcast.
 */
public class HuaweiPush {
    private static String appId;
    private static String appKey;
    private static boolean pushOn;

    public static void register(Context context, String appId, String appKey) {
        HuaweiPush.appId = appId;
        HuaweiPush.appKey = appKey;
        pushOn = true;
    }

    public static void enableReceiveNotifyMsg(Context context, boolean enable) {
        pushOn = enable;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static boolean isPushOn() {
        return pushOn;
    }
}
