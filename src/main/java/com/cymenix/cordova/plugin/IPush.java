/*
 * Common calls that PushPlugin makes on whichever maker's push client it chose. Each method
 * answers the Cordova callback itself, so the plugin sends nothing after delegating.
 */
package com.cymenix.cordova.plugin;

import android.content.Context;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public interface IPush {

    /**
     * BaseIPush reads args[0] as the appid and args[1] as the key, so callers pass both.
     */
    void registerPush(CallbackContext callbackContext, Context context, String... args);

    void setAlias(CallbackContext callbackContext, Context context, String alias, JSONArray args);

    void unsetAlias(CallbackContext callbackContext, Context context, String alias, JSONArray args);

    /**
     * BaseIPush's disablePush and enablePush route here with a null alias. The execute actions
     * pass args' first element instead.
     */
    void pausePush(CallbackContext callbackContext, Context context, String alias, JSONArray args);

    void resumePush(CallbackContext callbackContext, Context context, String alias, JSONArray args);

    void disablePush(CallbackContext callbackContext, Context context, JSONArray args);

    void enablePush(CallbackContext callbackContext, Context context, JSONArray args);

    void clearNotification(CallbackContext callbackContext, Context context, JSONArray args);

    void clearNotificationById(CallbackContext callbackContext, Context context, JSONArray args);
}
