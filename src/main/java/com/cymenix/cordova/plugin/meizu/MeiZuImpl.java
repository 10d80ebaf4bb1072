/*
 * Maps the plugin's push actions onto the Meizu PushManager. register hands over the app id and
 * key, aliases are subscribed and unsubscribed by name, and pause and resume call switchPush with
 * false or true. Each action reports success to the page as soon as the client call returns, not
 * when the push service confirms it.
 */
package com.cymenix.cordova.plugin.meizu;

import android.content.Context;

import com.cymenix.cordova.plugin.BaseIPush;
import com.meizu.cloud.pushsdk.PushManager;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

/**
 * Meizu push. Pausing switches push off. The push id arrives later at
 * MeiZuMessageReceiver.
 */
public class MeiZuImpl extends BaseIPush {

    @Override
    protected void register(Context context, String appid, String key) {
        PushManager.register(context, appid, key);
    }

    @Override
    public void setAlias(CallbackContext callbackContext, Context context, String alias, JSONArray args) {
        // The args array is not read here; only the alias string reaches the client.
        PushManager.subScribeAlias(context, alias);
        callbackContext.success();
    }

    @Override
    public void unsetAlias(CallbackContext callbackContext, Context context, String alias, JSONArray args) {
        PushManager.unSubScribeAlias(context, alias);
        callbackContext.success();
    }

    @Override
    public void pausePush(CallbackContext callbackContext, Context context, String alias, JSONArray args) {
        PushManager.switchPush(context, false);
        callbackContext.success();
    }

    @Override
    public void resumePush(CallbackContext callbackContext, Context context, String alias, JSONArray args) {
        PushManager.switchPush(context, true);
        callbackContext.success();
    }
}
