/*
 * Connects the OPPO HeytapPushManager to the plugin's push interface. register supplies the app id
 * and key, while pause and resume are global calls that take no context, alias or arguments, and
 * both report success at once.
 */
package com.cymenix.cordova.plugin.oppo;

import android.content.Context;

import com.cymenix.cordova.plugin.BaseIPush;
import com.heytap.msp.push.HeytapPushManager;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

/**
 * OPPO push. Its client has no aliases.
 */
public class OppoImpl extends BaseIPush {

    @Override
    protected void register(Context context, String appid, String key) {
        HeytapPushManager.register(context, appid, key);
    }

    @Override
    public void pausePush(CallbackContext callbackContext, Context context, String alias, JSONArray args) {
        // The context, alias and args passed in are all ignored.
        HeytapPushManager.pausePush();
        callbackContext.success();
    }

    @Override
    public void resumePush(CallbackContext callbackContext, Context context, String alias, JSONArray args) {
        HeytapPushManager.resumePush();
        callbackContext.success();
    }
}
