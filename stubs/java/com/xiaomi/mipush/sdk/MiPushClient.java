package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Xiaomi's push client, which no registry serves. It talks to no push service: it
 * keeps the app id and key it was registered with, the aliases and whether push is on.
 */
public class MiPushClient {
    private static String appId;
    private static String appKey;
    private static final Set<String> aliases = new LinkedHashSet<String>();
    private static boolean pushOn;

    public static void registerPush(Context context, String appId, String appKey) {
        MiPushClient.appId = appId;
        MiPushClient.appKey = appKey;
        pushOn = true;
    }

    public static void setAlias(Context context, String alias, String category) {
        aliases.add(alias);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        aliases.remove(alias);
    }

    public static void pausePush(Context context, String category) {
        pushOn = false;
    }

    public static void resumePush(Context context, String category) {
        pushOn = true;
    }

    public static void disablePush(Context context) {
        pushOn = false;
    }

    public static void enablePush(Context context) {
        pushOn = true;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static List<String> getAllAlias(Context context) {
        return new ArrayList<String>(aliases);
    }

    public static boolean isPushOn() {
        return pushOn;
    }
}
