/*
 * Receives Huawei push callbacks and sends each one two ways: tokens and pass-through message
 * bodies go to PushPluginUtil.pushPlugin, and every event is also wrapped in an Intent handed to
 * each IPushCallback in a static list. The list is shared by all instances and guarded by
 * CALLBACK_LOCK, so register, unregister and dispatch do not overlap across threads. Intents with
 * ACTION_TOKEN carry the raw token; the rest use ACTION_UPDATEUI and carry only a readable "log"
 * extra.
 */
package com.cymenix.cordova.plugin.huawei;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cymenix.cordova.plugin.BackMessage;
import com.cymenix.cordova.plugin.PushPluginUtil;
import com.huawei.hms.support.api.push.PushReceiver;

import java.util.ArrayList;
import java.util.List;

public class HuaweiMessageRevicer extends PushReceiver {
    public static final String TAG = "HuaweiPushRevicer";

    public static final String ACTION_UPDATEUI = "action.updateUI";
    public static final String ACTION_TOKEN = "action.updateToken";

    public interface IPushCallback {
        void onReceive(Intent intent);
    }

    /**
     * Static, so listeners outlive any one receiver instance; a callback added twice is called
     * twice per event, and one remove drops only one copy.
     */
    private static List<IPushCallback> pushCallbacks = new ArrayList<IPushCallback>();
    private static final Object CALLBACK_LOCK = new Object();

    public static void registerPushCallback(IPushCallback callback) {
        synchronized (CALLBACK_LOCK) {
            pushCallbacks.add(callback);
        }
    }

    public static void unRegisterPushCallback(IPushCallback callback) {
        synchronized (CALLBACK_LOCK) {
            pushCallbacks.remove(callback);

        }
    }

    @Override
    public void onToken(Context context, String tokenIn, Bundle extras) {
        System.out.println("onToken:" + tokenIn);
        String belongId = extras.getString("belongId");

        Intent intent = new Intent();
        intent.setAction(ACTION_TOKEN);
        intent.putExtra(ACTION_TOKEN, tokenIn);
        callBack(intent);

        Intent intent3 = new Intent();
        intent3.setAction(ACTION_UPDATEUI);
        intent3.putExtra("log", "belongId is:" + belongId + " Token is:" + tokenIn);
        try{
            // The "huawei:" prefix tells the plugin which vendor the token came from; before the
            // plugin is set, the call throws and the token is dropped.
            PushPluginUtil.pushPlugin.onToken("huawei:"+tokenIn);
        }catch(Exception e){
            e.printStackTrace();
        }
        callBack(intent3);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            String content = new String(msg, "UTF-8");
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATEUI);
            intent.putExtra("log", "Receive a push pass message with the message:" + content);
            Log.i(TAG, "收到PUSH透传消息,消息内容为:" + content);
            try{
                PushPluginUtil.pushPlugin.pushMassegeAlarm(new BackMessage("","",content).toString());
            }catch(Exception e){
                e.printStackTrace();
            }
            callBack(intent);
        } catch (Exception e) {
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATEUI);
            intent.putExtra("log", "Receive push pass message, exception:" + e.getMessage());
            callBack(intent);
        }
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        int notifyId = 0;
        // Only opened and button-click events cancel a notification; 0 is the default for a
        // missing "pushNotifyId", so nothing is cancelled then and the log shows notifyId:0.
        if (Event.NOTIFICATION_OPENED.equals(event)
                || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
        }
        String message = extras.getString("pushMsg");
        intent.putExtra("log", "Received event,notifyId:" + notifyId + " msg:" + message);
        callBack(intent);
        super.onEvent(context, event, extras);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        intent.putExtra("log", "The Push connection status is:" + pushState);
        callBack(intent);
    }

    private static void callBack(Intent intent) {
        // Callbacks run while the lock is held, so a slow callback delays registration from other
        // threads; null entries are skipped.
        synchronized (CALLBACK_LOCK) {
            for (IPushCallback item : pushCallbacks) {
                if (item != null) {
                    item.onReceive(intent);
                }
            }
        }
    }
}
