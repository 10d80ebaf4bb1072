/*
 * Maps the plugin's push actions onto MiPushClient: register, alias set and unset, pause and
 * resume, and disable and enable. Unlike the other four makers' classes, it overrides disablePush
 * and enablePush, which take no alias. Each method calls the client once and then reports success
 * to the page, without waiting for a command result.
 */
package com.cymenix.cordova.plugin.xiaomi;

import android.content.Context;

import com.cymenix.cordova.plugin.BaseIPush;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

/**
 * Xiaomi push. The alias calls pass no category; pause and resume pass the alias as the category.
 */
public class XiaoMiImpl extends BaseIPush {

    @Override
    protected void register(Context context, String appid, String key) {
        MiPushClient.registerPush(context, appid, key);
    }

    @Override
    public void setAlias(CallbackContext callbackContext, Context context, String alias, JSONArray args) {
        MiPushClient.setAlias(context, alias, null);
        callbackContext.success();
    }

    @Override
    public void unsetAlias(CallbackContext callbackContext, Context context, String alias, JSONArray args) {
        MiPushClient.unsetAlias(context, alias, null);
        callbackContext.success();
    }

    @Override
    public void pausePush(CallbackContext callbackContext, Context context, String alias, JSONArray args) {
        // The same string the page sent as its alias is what narrows the pause.
        MiPushClient.pausePush(context, alias);
        callbackContext.success();
    }

    @Override
    public void resumePush(CallbackContext callbackContext, Context context, String alias, JSONArray args) {
        MiPushClient.resumePush(context, alias);
        callbackContext.success();
    }

    @Override
    public void disablePush(CallbackContext callbackContext, Context context, JSONArray args) {
        // This call takes only the context, so no alias or category narrows it; enablePush below
        // undoes it.
        MiPushClient.disablePush(context);
        callbackContext.success();
    }

    @Override
    public void enablePush(CallbackContext callbackContext, Context context, JSONArray args) {
        MiPushClient.enablePush(context);
        callbackContext.success();
    }
}
