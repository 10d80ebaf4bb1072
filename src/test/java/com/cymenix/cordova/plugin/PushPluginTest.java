/*
 * Robolectric tests of PushPlugin, driven through the launched MainActivity's plugin manager. Each
 * test launches the app fresh, which clears PushPluginUtil's static fields, then picks a
 * manufacturer through ShadowBuild and calls actions with JSON argument arrays as the page would.
 * Assertions read back what the maker client classes recorded, which notifications remain, and the
 * javascript: URLs that the RecordingWebView shadow captured. Receiver tests send broadcasts and
 * then idle the main looper, so that queued page calls run before the checks.
 */
package com.cymenix.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.cymenix.cordova.plugin.huawei.HuaweiMessageRevicer;
import com.gardafen.loodi.Host;
import com.gardafen.loodi.MainActivity;
import com.gardafen.loodi.RecordingWebView;
import com.heytap.msp.push.HeytapPushManager;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.PushReceiver;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.PushManager;
import com.vivo.push.PushClient;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class PushPluginTest {
    /**
     * One JSON string inside a JSON array, as the page passes it: initPushKey's first argument is
     * itself JSON text holding applicationId and the xiaomi, meizu and oppo credentials. It has no
     * vivo or huawei entry, and the checks below expect an empty app id or key for those two
     * makers.
     */
    private static final String KEYS = "[\"{\\\"applicationId\\\":\\\"com.gardafen.loodi\\\","
            + "\\\"xiaomi\\\":{\\\"appid\\\":\\\"mi-id\\\",\\\"key\\\":\\\"mi-key\\\"},"
            + "\\\"meizu\\\":{\\\"appid\\\":\\\"mz-id\\\",\\\"key\\\":\\\"mz-key\\\"},"
            + "\\\"oppo\\\":{\\\"appid\\\":\\\"op-id\\\",\\\"key\\\":\\\"op-key\\\"}}\"]";
    private MainActivity activity;
    private Application app;

    @Before
    public void launch() {
        // Host.launch resets PushPluginUtil's statics and idles the looper before handing back the
        // activity, so no plugin state carries over from an earlier test.
        activity = Host.launch(null).get();
        app = RuntimeEnvironment.getApplication();
    }

    private String initPushKey(String maker) throws Exception {
        // The manufacturer must be set before the call because the plugin chooses the maker client
        // from it. The callers use varied letter case (Xiaomi, meizu, OPPO, HUAWEI) and expect
        // each one to register.
        ShadowBuild.setManufacturer(maker);
        return Host.exec(activity, "PushPlugin", "initPushKey", KEYS).status();
    }

    @Test
    public void initPushKeyRegistersWithTheMakersClient() throws Exception {
        assertEquals("OK", initPushKey("Xiaomi"));
        assertEquals("mi-id", MiPushClient.getAppId());
        assertEquals("mi-key", MiPushClient.getAppKey());
        assertEquals("OK", initPushKey("meizu"));
        assertEquals("mz-key", PushManager.getAppKey());
        assertEquals("OK", initPushKey("OPPO"));
        assertEquals("op-id", HeytapPushManager.getAppKey());
        assertEquals("op-key", HeytapPushManager.getAppSecret());
        assertEquals("OK", initPushKey("vivo"));
        assertEquals("", PushClient.getAppId());
        assertEquals("OK", initPushKey("HUAWEI"));
        assertEquals("", HuaweiPush.getAppKey());
        // Resets the recorded Huawei and Xiaomi keys to null, so the next call shows which client,
        // if any, it registers.
        HuaweiPush.register(app, null, null);
        MiPushClient.registerPush(app, null, null);
        // A maker with no client class of its own is expected to fall back to Xiaomi: the Xiaomi
        // app id is back to mi-id while the Huawei key stays null.
        assertEquals("OK", initPushKey("samsung"));
        assertEquals("mi-id", MiPushClient.getAppId());
        assertEquals(null, HuaweiPush.getAppKey());
    }

    @Test
    public void initPushKeyWithoutAMakerThrows() throws Exception {
        try {
            // These credentials lack the meizu and oppo entries that KEYS has. The test expects
            // execute to let a JSONException escape rather than answer the page.
            Host.exec(activity, "PushPlugin", "initPushKey", "[\"{\\\"applicationId\\\":\\\"a\\\",\\\"xiaomi\\\":{\\\"appid\\\":\\\"1\\\",\\\"key\\\":\\\"2\\\"}}\"]");
            fail();
        } catch (JSONException expected) {
        }
    }

    @Test
    public void actionsAreRoutedToTheMakersClient() throws Exception {
        // With the Xiaomi client chosen, the alias is recorded by MiPushClient, pausePush turns
        // push off and enablePush turns it back on.
        initPushKey("xiaomi");
        assertEquals("OK", Host.exec(activity, "PushPlugin", "setAlias", "[\"car-1\"]").status());
        assertEquals("[car-1]", MiPushClient.getAllAlias(app).toString());
        assertEquals("OK", Host.exec(activity, "PushPlugin", "pausePush", "[\"car-1\"]").status());
        assertFalse(MiPushClient.isPushOn());
        assertEquals("OK", Host.exec(activity, "PushPlugin", "enablePush", "[]").status());
        assertTrue(MiPushClient.isPushOn());

        // Posts two notifications with ids 7 and 8. clearNotificationById with 7 should leave one,
        // and clearNotification should remove the rest.
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification notification = new Notification.Builder(app, "all").setSmallIcon(android.R.drawable.ic_dialog_info).build();
        manager.notify(7, notification);
        manager.notify(8, notification);
        assertEquals("OK", Host.exec(activity, "PushPlugin", "clearNotificationById", "[7]").status());
        assertEquals(1, shadowOf(manager).size());
        assertEquals("OK", Host.exec(activity, "PushPlugin", "clearNotification", "[]").status());
        assertEquals(0, shadowOf(manager).size());

        // HuaWeiImpl has no setAlias override, and the test expects a not-supported error result
        // rather than a thrown exception.
        initPushKey("huawei");
        Host.Call call = Host.exec(activity, "PushPlugin", "setAlias", "[\"car-1\"]");
        assertEquals("ERROR", call.status());
        assertTrue(call.result.getMessage().contains("setAlias is not supported"));
        // MeiZuImpl overrides no disablePush, yet the test expects OK with the Meizu client
        // switched off.
        initPushKey("meizu");
        assertEquals("OK", Host.exec(activity, "PushPlugin", "disablePush", "[]").status());
        assertFalse(PushManager.isPushOn());
    }

    @Test
    public void notificationClickIsGivenOnceAndUnknownActionsAreInvalid() throws Exception {
        // Seeds the stored clicked message directly. The first read hands its content to the page,
        // and the second read expects ERROR, so the message is given out once.
        PushPluginUtil.tmpPushMsg = new JSONObject("{\"content\":{\"type\":\"2\"}}");
        Host.Call call = Host.exec(activity, "PushPlugin", "getNotificationClicked", "[]");
        assertEquals("OK", call.status());
        assertTrue(call.result.getMessage().contains("\"type\":\"2\""));
        assertEquals("ERROR", Host.exec(activity, "PushPlugin", "getNotificationClicked", "[]").status());
        // An unknown action is expected to make execute return false instead of sending an error
        // result.
        assertFalse(Host.exec(activity, "PushPlugin", "noSuchAction", "[]").handled);
    }

    @Test
    public void huaweiReceiverHandsTokenMessagesAndEventsOn() throws Exception {
        initPushKey("huawei");
        List<String> received = new ArrayList<String>();
        // The callback records each intent action the receiver hands on. It is unregistered before
        // the asserts so later tests do not keep it.
        HuaweiMessageRevicer.IPushCallback callback = intent -> received.add(intent.getAction());
        HuaweiMessageRevicer.registerPushCallback(callback);
        app.sendBroadcast(new Intent(PushReceiver.ACTION_REGISTRATION).putExtra("device_token", "tok-1"));
        // The message body travels as UTF-8 bytes in the msg extra, and the click carries the id
        // of notification 42 posted just before.
        app.sendBroadcast(new Intent(PushReceiver.ACTION_RECEIVE).putExtra("msg", "{\"type\":\"3\"}".getBytes(StandardCharsets.UTF_8)));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        manager.notify(42, new Notification.Builder(app, "all").setSmallIcon(android.R.drawable.ic_dialog_info).build());
        app.sendBroadcast(new Intent(PushReceiver.ACTION_CLICK).putExtra("pushNotifyId", 42));
        Host.idle(10);
        HuaweiMessageRevicer.unRegisterPushCallback(callback);

        // The token reaches the page prefixed with the maker name, and the message JSON appears
        // escaped inside pushMassegeAlarm's string. The click is expected to cancel notification
        // 42, and the callback should see one token update followed by three UI updates.
        assertEquals("[javascript:onToken(\"huawei:tok-1\")]", Host.js("onToken(").toString());
        assertTrue(Host.js("pushMassegeAlarm(").get(0).contains("\\\"type\\\":\\\"3\\\""));
        assertEquals(0, shadowOf(manager).size());
        assertEquals("[action.updateToken, action.updateUI, action.updateUI, action.updateUI]", received.toString());
    }

    @Test
    public void meizuAndVivoReceiversHandTokensAndMessagesOn() throws Exception {
        app.sendBroadcast(new Intent(MzPushMessageReceiver.ACTION_REGISTER).putExtra("pushId", "mz-1"));
        app.sendBroadcast(new Intent(MzPushMessageReceiver.ACTION_MESSAGE).putExtra("message", "hello"));
        // The vivo receiver gets both its regId and its message through the same receive action;
        // the second intent carries a msgId and a skipContent URI.
        app.sendBroadcast(new Intent(OpenClientPushMessageReceiver.ACTION_RECEIVE).putExtra("regId", "vv-1"));
        app.sendBroadcast(new Intent(OpenClientPushMessageReceiver.ACTION_RECEIVE).putExtra("msgId", 5L).putExtra("skipContent", "loodi://x?a=1&b=2#end"));
        Host.idle(10);

        assertEquals("[javascript:onToken(\"meizu:mz-1\"), javascript:onToken(\"vivo:vv-1\")]", Host.js("onToken(").toString());
        assertTrue(Host.js("pushMassegeAlarm(").get(0).contains("\\\"content\\\":\\\"hello\\\""));
        boolean parsed = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NPL")) {
            parsed |= item.msg.endsWith("msgId = 5;customeContent=a=1&b=2");
        }
        assertTrue(parsed);
    }

    @Test
    public void tokensBeforeThePluginIsSetAreDroppedWithoutACrash() throws Exception {
        // With no plugin instance set, the tokens from all three receivers must be dropped:
        // nothing reaches the page and no broadcast throws.
        PushPluginUtil.pushPlugin = null;
        app.sendBroadcast(new Intent(PushReceiver.ACTION_REGISTRATION).putExtra("device_token", "tok-0"));
        app.sendBroadcast(new Intent(MzPushMessageReceiver.ACTION_REGISTER).putExtra("pushId", "mz-0"));
        app.sendBroadcast(new Intent(OpenClientPushMessageReceiver.ACTION_RECEIVE).putExtra("regId", "vv-0"));
        Host.idle(10);
        assertTrue(Host.js("onToken(").isEmpty());
    }

    @Test
    public void staticCallbacksReachThePage() throws Exception {
        // The static callbacks are called directly with a null second argument. Each wraps its
        // JSON in a window.plugins.PushPlugin call, and onCommandResult adds the code: onSetAlias
        // with 0 and {"alias":"car-1"} gives {"alias":"car-1","code":0}.
        PushPlugin.onNotificationMessageArrivedCallBack(new JSONObject("{\"id\":1}"), null);
        PushPlugin.onNotificationMessageClickedCallBack(new JSONObject("{\"id\":2}"), null);
        PushPlugin.onCommandResult("onSetAlias", 0, new JSONObject("{\"alias\":\"car-1\"}"));
        Host.idle(10);
        assertEquals("[javascript:window.plugins.PushPlugin.onNotificationArrived({\"id\":1});, "
                + "javascript:window.plugins.PushPlugin.onNotificationClicked({\"id\":2});, "
                + "javascript:window.plugins.PushPlugin.onSetAlias({\"alias\":\"car-1\",\"code\":0});]", Host.js("window.").toString());
    }
}
