package com.meizu.cloud.pushsdk;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Meizu's push client, which no registry serves. It talks to no push service: it
 * keeps the app id and key it was registered with, the aliases and whether push is on. The push
 * id comes to the app's MzPushMessageReceiver as a broadcast.
 */
public class PushManager {
    private static String appId;
    private static String appKey;
    private static final Set<String> aliases = new LinkedHashSet<String>();
    private static boolean pushOn;

    public static void register(Context context, String appId, String appKey) {
        PushManager.appId = appId;
        PushManager.appKey = appKey;
        pushOn = true;
    }

    public static void subScribeAlias(Context context, String alias) {
        aliases.add(alias);
    }

    public static void unSubScribeAlias(Context context, String alias) {
        aliases.remove(alias);
    }

    public static void switchPush(Context context, boolean on) {
        pushOn = on;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static Set<String> getAliases() {
        return aliases;
    }

    public static boolean isPushOn() {
        return pushOn;
    }
}
