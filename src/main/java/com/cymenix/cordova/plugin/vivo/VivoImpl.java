/*
 * Drives the vivo PushClient for the plugin. The register hook calls initialize with the app id
 * and key, alias binding and unbinding pass only the alias string, and pause and resume turn push
 * off and on. Apart from initialize, the client calls take no context, and every action answers
 * the page with success at once.
 */
package com.cymenix.cordova.plugin.vivo;

import android.content.Context;

import com.cymenix.cordova.plugin.BaseIPush;
import com.vivo.push.PushClient;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

/**
 * vivo push. Pausing turns push off. The regId arrives later at
 * VivoMessageReceiver.
 */
public class VivoImpl extends BaseIPush {

    @Override
    protected void register(Context context, String appid, String key) {
        PushClient.initialize(context, appid, key);
    }

    @Override
    public void setAlias(CallbackContext callbackContext, Context context, String alias, JSONArray args) {
        // The context and args passed in are not used.
        PushClient.bindAlias(alias);
        callbackContext.success();
    }

    @Override
    public void unsetAlias(CallbackContext callbackContext, Context context, String alias, JSONArray args) {
        PushClient.unBindAlias(alias);
        callbackContext.success();
    }

    @Override
    public void pausePush(CallbackContext callbackContext, Context context, String alias, JSONArray args) {
        PushClient.turnOffPush();
        callbackContext.success();
    }

    @Override
    public void resumePush(CallbackContext callbackContext, Context context, String alias, JSONArray args) {
        PushClient.turnOnPush();
        callbackContext.success();
    }
}
