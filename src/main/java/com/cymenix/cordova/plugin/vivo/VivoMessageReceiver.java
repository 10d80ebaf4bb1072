/*
 * Handles vivo push callbacks: a valid registration id is sent to PushPluginUtil.pushPlugin with a
 * "vivo:" prefix, and a notification click has its skip content parsed into key/value pairs and
 * logged.
 */
package com.cymenix.cordova.plugin.vivo;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cymenix.cordova.plugin.PushPluginUtil;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import org.json.JSONObject;

/**
 * vivo通道接收通知和命令结果
 */
public class VivoMessageReceiver extends OpenClientPushMessageReceiver {
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        /**
         * 获取消息id
         */
        long msgId = 0;

        /**
         * 获取消息附加参数
         */
        String customeContent = null;

        // A null message leaves msgId at 0 and nothing is logged.
        if (null != msg) {
            msgId = msg.getMsgId();
            customeContent = msg.getSkipContent();
            try {
                if (!TextUtils.isEmpty(customeContent)) {
                    // The query part lies between the first "?" and the first "#": "app?a=1&b=2#x"
                    // gives "a=1&b=2", then pairs a→"1" and b→"2". With no "#" the substring
                    // throws and the full skip content is kept for the log; a pair without "="
                    // throws at cu[1] and stops the loop.
                    customeContent = customeContent.substring(customeContent.indexOf("?") + 1, customeContent.indexOf("#"));
                    String[] customeContents = customeContent.split("&");
                    JSONObject data = new JSONObject();
                    for (String cus: customeContents) {
                        String[] cu = cus.split("=");
                        data.put(cu[0], cu[1]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("NPL", "获取通知内容如下:" + "msgId = " + msgId + ";customeContent=" + customeContent);
        }
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        // A null or empty id is only logged; a valid one is sent to the plugin with the "vivo:"
        // prefix, and dropped before the plugin is set.
        if (TextUtils.isEmpty(regId)){
            Log.e("NPL","获取RegId失败");
        }else{
            Log.e("NPL","获取RegId成功，regid = " + regId);
            try{
                PushPluginUtil.pushPlugin.onToken("vivo:"+regId);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}
