/*
 * Adapts the Huawei push client to the plugin's common push interface. register passes the app id
 * and key to HuaweiPush.register, and pause and resume switch the receipt of notification messages
 * off and on. Each action answers the page with success right after the client call returns.
 */
package com.cymenix.cordova.plugin.huawei;

import android.content.Context;

import com.cymenix.cordova.plugin.BaseIPush;
import com.huawei.hms.support.api.push.HuaweiPush;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

/**
 * Huawei push. Its client has no aliases; pausing stops notifications. The
 * token arrives later at HuaweiMessageRevicer.
 */
public class HuaWeiImpl extends BaseIPush {

    @Override
    protected void register(Context context, String appid, String key) {
        HuaweiPush.register(context, appid, key);
    }

    @Override
    public void pausePush(CallbackContext callbackContext, Context context, String alias, JSONArray args) {
        // The alias and args are not read, and success is sent without waiting for any result from
        // the client.
        HuaweiPush.enableReceiveNotifyMsg(context, false);
        callbackContext.success();
    }

    @Override
    public void resumePush(CallbackContext callbackContext, Context context, String alias, JSONArray args) {
        HuaweiPush.enableReceiveNotifyMsg(context, true);
        callbackContext.success();
    }
}
