package com.vivo.push;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for vivo's push client, which no registry serves. It talks to no push service: it
 * keeps the app id and key it was initialised with, the aliases and whether push is on. The
 * regId comes to the app's OpenClientPushMessageReceiver as a broadcast.
 */
public class PushClient {
    private static String appId;
    private static String appKey;
    private static final Set<String> aliases = new LinkedHashSet<String>();
    private static boolean pushOn;

    public static void initialize(Context context, String appId, String appKey) {
        PushClient.appId = appId;
        PushClient.appKey = appKey;
        pushOn = true;
    }

    public static void bindAlias(String alias) {
        aliases.add(alias);
    }

    public static void unBindAlias(String alias) {
        aliases.remove(alias);
    }

    public static void turnOnPush() {
        pushOn = true;
    }

    public static void turnOffPush() {
        pushOn = false;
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
