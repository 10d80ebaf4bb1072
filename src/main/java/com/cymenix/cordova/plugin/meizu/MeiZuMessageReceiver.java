/*
 * Passes Meizu push registration ids and pass-through messages to PushPluginUtil.pushPlugin, while
 * the status, unregister, tag and alias callbacks do nothing. Ids are prefixed with "meizu:" so
 * the plugin can tell this vendor's tokens apart, and each plugin call sits in its own try so a
 * failure is only printed.
 */
package com.cymenix.cordova.plugin.meizu;

import android.content.Context;

import com.cymenix.cordova.plugin.BackMessage;
import com.cymenix.cordova.plugin.PushPluginUtil;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public class MeiZuMessageReceiver extends MzPushMessageReceiver {

    @Override
    @Deprecated
    public void onRegister(Context context, String pushid) {
        try{
            // The "meizu:" prefix marks the vendor; before the plugin is set, the call throws and
            // the id is dropped.
            PushPluginUtil.pushPlugin.onToken("meizu:"+pushid);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(Context context, String s) {
        try{
            PushPluginUtil.pushPlugin.pushMassegeAlarm(new BackMessage("","",s).toString());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onNotifyMessageArrived(Context context, String message) {
        System.out.println("onNotifyMessageArrived:"+message);
    }

    @Override
    @Deprecated
    public void onUnRegister(Context context, boolean b) {

    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {

    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        try{
            PushPluginUtil.pushPlugin.onToken("meizu:"+registerStatus.getPushId());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {

    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {

    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {

    }
}
