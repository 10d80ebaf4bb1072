/*
 * Cordova plugin that routes JavaScript actions to a device-maker push client and to a socket
 * service, and sends events back into the WebView. initPushKey must run first: it parses the
 * account JSON, picks the IPush implementation and account from Build.MANUFACTURER, and registers.
 * The later alias, pause/resume, enable/disable and clear actions all go through that same push
 * field. setUserInfo and closeSocket store user data in PushPluginUtil and drive its
 * InternetService. The static callbacks and instance methods build JavaScript calls and run them
 * with webView.loadUrl on the UI thread.
 */
package com.cymenix.cordova.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.cymenix.cordova.plugin.huawei.HuaWeiImpl;
import com.cymenix.cordova.plugin.meizu.MeiZuImpl;
import com.cymenix.cordova.plugin.oppo.OppoImpl;
import com.cymenix.cordova.plugin.vivo.VivoImpl;
import com.cymenix.cordova.plugin.xiaomi.XiaoMiImpl;
import com.gardafen.loodi.R;
import com.fanjun.keeplive.KeepLive;
import com.fanjun.keeplive.config.ForegroundNotification;
import com.fanjun.keeplive.config.ForegroundNotificationClickListener;
import com.fanjun.keeplive.config.KeepLiveService;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushPlugin extends CordovaPlugin {
    /**
     * Log tag used by execute and the static callbacks.
     */
    private static String TAG = "MiPushPlugin";
    /**
     * Last plugin constructed, set in the constructor. The static callbacks reach cordova and
     * webView through it and do nothing while it is null.
     */
    private static PushPlugin instance = null;
    /**
     * Activity stored by initialize. pushMassegeSocket, pushMassegeAlarm, onToken and keepService3
     * run through it, so they need initialize to have run.
     */
    private static Activity cordovaActivity;
    /**
     * Push client chosen by initPushEngine. It is null until initPushKey runs, so every action
     * that calls into push depends on initPushKey coming first.
     */
    IPush push;
    private AllPushAccount allPushAccount;
    /**
     * Account of the chosen maker, read from allPushAccount by initPushEngine and passed to
     * registerPush.
     */
    private PushAccount nowAccount;

    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        cordovaActivity = this.cordova.getActivity();
        // Publishes this plugin through PushPluginUtil so that code outside Cordova's action path
        // can call its instance methods.
        PushPluginUtil.pushPlugin = this;
    }

    public PushPlugin() {
        instance = this;
    }

    public void initPushEngine() {
        // Matching is exact after lowercasing: for example, "OPPO" becomes "oppo" and picks
        // OppoImpl with the oppo account. Any other maker name falls through to the last branch.
        // Needs allPushAccount from initPushKey.
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        System.out.println("MANUFACTURER:" + manufacturer);
        if ("xiaomi".equals(manufacturer)) {
            push = new XiaoMiImpl();
            nowAccount = allPushAccount.getXiaomi();
        } else if ("huawei".equals(manufacturer)) {
            push = new HuaWeiImpl();
            nowAccount = allPushAccount.getHuawei();
        } else if ("oppo".equals(manufacturer)) {
            push = new OppoImpl();
            nowAccount = allPushAccount.getOppo();
        } else if ("vivo".equals(manufacturer)) {
            push = new VivoImpl();
            nowAccount = allPushAccount.getVivo();
        } else if ("meizu".equals(manufacturer)) {
            push = new MeiZuImpl();
            nowAccount = allPushAccount.getMeizu();
        } else {
            // Unmatched makers get the same client and account as the first branch.
            push = new XiaoMiImpl();
            nowAccount = allPushAccount.getXiaomi();
        }
    }

    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        PluginResult result = null;
        // findByValue returns null for any name not in ActionType, and returning false then tells
        // Cordova the action is unknown.
        ActionType type = ActionType.findByValue(action);
        if (type == null) {
            Log.w(TAG, "invalid param, action: " + action);
            return false;
        }
        Log.w(TAG, "plugin action: " + action);
        switch (type) {
            case INITPUSHKEY:
                // Every slash is stripped before parsing, inside values as well, so "a/b" becomes
                // "ab".
                String accounts = args.getString(0).replaceAll("/", "");
                System.out.println(accounts);
                JSONObject jsonObject = new JSONObject(accounts);
                allPushAccount = new AllPushAccount();
                allPushAccount.setApplicationId(jsonObject.getString("applicationId"));
                // Each of these three makers needs its object in the JSON with both appid and key.
                // Otherwise getJSONObject or getString throws a JSONException out of execute
                // before anything is registered.
                allPushAccount.setXiaomi(new PushAccount(jsonObject.getJSONObject("xiaomi").getString("appid"), jsonObject.getJSONObject("xiaomi").getString("key")));
                allPushAccount.setMeizu(new PushAccount(jsonObject.getJSONObject("meizu").getString("appid"), jsonObject.getJSONObject("meizu").getString("key")));
                allPushAccount.setOppo(new PushAccount(jsonObject.getJSONObject("oppo").getString("appid"), jsonObject.getJSONObject("oppo").getString("key")));
                // These two accounts are not read from the JSON.
                allPushAccount.setHuawei(new PushAccount("", ""));
                allPushAccount.setVivo(new PushAccount("", ""));
                // Must follow the setters above, because initPushEngine reads the chosen maker's
                // account from allPushAccount.
                initPushEngine();
                System.out.println("initPushKey--:" + nowAccount);
                // registerPush answers the callback itself with success or error, so this case
                // sends no result of its own.
                push.registerPush(callbackContext, cordova.getActivity(), nowAccount.getAppid(), nowAccount.getKey());
                break;
            case SETUSERINFO:
                Log.e("setUserInfo1111", "222222");
                Log.e("setUserInfo1111", "222222");
                Log.e("setUserInfo1111", "222222");
                Log.e("setUserInfo1111", args.toString());
                // Index 3 is read before any field is set, so a call with fewer than four
                // arguments throws a JSONException here and leaves PushPluginUtil unchanged.
                Log.e("setUserInfo1111", args.getString(3));
                // Args are in the order user id, vehicle id, device id, URL. They stay in static
                // fields for the socket service to use.
                PushPluginUtil.UserId = args.getString(0);
                PushPluginUtil.VechileId = args.getString(1);
                PushPluginUtil.DeviceId = args.getString(2);
                PushPluginUtil.URL = args.getString(3);
                Log.e("setUserInfo1111",PushPluginUtil.UserId);
                // With no service running, the values are only stored and no login happens now.
                if (PushPluginUtil.mService != null) {
                    PushPluginUtil.mService.socketLogin();
                }
                result = new PluginResult(PluginResult.Status.OK);
                callbackContext.sendPluginResult(result);
                break;
            case CLOSESOCKET:
                // OK is sent whether or not a service was there to log out.
                if (PushPluginUtil.mService != null) {
                    PushPluginUtil.mService.socketLogout();
                }
                result = new PluginResult(PluginResult.Status.OK);
                callbackContext.sendPluginResult(result);
                break;
            case SETALIAS:
                // This and the following cases call into push, so they need an earlier
                // initPushKey. The push client answers the callback, and BaseIPush's default for
                // aliases answers with an error.
                push.setAlias(callbackContext, cordova.getActivity(), args.getString(0), args);
                break;
            case UNSETALIAS:
                push.unsetAlias(callbackContext, cordova.getActivity(), args.getString(0), args);
                break;
            case PAUSEPUSH:
                // args' first element is passed as the alias, so it must be present or getString
                // throws.
                push.pausePush(callbackContext, cordova.getActivity(), args.getString(0), args);
                break;
            case RESUMEPUSH:
                push.resumePush(callbackContext, cordova.getActivity(), args.getString(0), args);
                break;
            case DISABLEPUSH:
                push.disablePush(callbackContext, cordova.getActivity(), args);
                break;
            case ENABLEPUSH:
                push.enablePush(callbackContext, cordova.getActivity(), args);
                break;
            case CLEARNOTIFICATION:
                push.clearNotification(callbackContext, cordova.getActivity(), args);
                break;
            case CLEARNOTIFICATIONBYID:
                push.clearNotificationById(callbackContext, cordova.getActivity(), args);
                break;
            case GETNOTIFICATIONCLICKED:
                // The stored clicked message is handed out once: this call clears it, so a second
                // call without a new click gets ERROR.
                if (PushPluginUtil.tmpPushMsg == null) {
                    result = new PluginResult(PluginResult.Status.ERROR);
                    callbackContext.sendPluginResult(result);
                } else {
                    result = new PluginResult(PluginResult.Status.OK, PushPluginUtil.tmpPushMsg);
                    callbackContext.sendPluginResult(result);
                }
                PushPluginUtil.tmpPushMsg = null;
                break;
            // Action types without a case here return false, just like an unknown name.
            default:
                return false;
        }
        return true;
    }

    /**
     * Builds window.plugins.PushPlugin.onNotificationArrived with msg's JSON text as its argument
     * and runs it in the WebView on the UI thread. Does nothing when no plugin has been
     * constructed.
     */
    public static void onNotificationMessageArrivedCallBack(JSONObject msg, Object argument) {

        Log.e(TAG, "-------------onNotificationArrived------------------");

        if (instance != null) {
            Log.e(TAG, "-------------onNotificationArrived------------------" + msg.toString());
            final String format = "window.plugins.PushPlugin.onNotificationArrived(%s);";
            final String js = String.format(format, msg.toString());
            instance.cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    instance.webView.loadUrl("javascript:" + js);
                }
            });
        }
    }

    /**
     * Passes s to the page's global onSocketArrived as a JavaScript string literal.
     * JSONObject.quote escapes it, so a"b becomes "a\"b".
     */
    public void pushMassegeSocket(final String s) {
        cordovaActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("onSocketArrived---------------------");
                System.out.println("pushMassegeSocket---------------------");
                webView.loadUrl("javascript:onSocketArrived(" + JSONObject.quote(s) + ")");
            }
        });
    }

    /**
     * Same path as onNotificationMessageArrivedCallBack, but calls
     * window.plugins.PushPlugin.onNotificationClicked.
     */
    public static void onNotificationMessageClickedCallBack(JSONObject msg, Object argument) {

        Log.e(TAG, "-------------onNotificationClicked------------------");

        if (instance != null) {
            Log.e(TAG, "-------------onNotificationClicked------------------" + msg.toString());
            final String format = "window.plugins.PushPlugin.onNotificationClicked(%s);";
            final String js = String.format(format, msg.toString());
            instance.cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    instance.webView.loadUrl("javascript:" + js);
                }
            });
        }
    }

    /**
     * Adds resultCode to result under "code", changing the caller's object, then calls the page
     * function named by type. For example, type "x", code 0 and an empty result give
     * window.plugins.PushPlugin.x({"code":0});. A failed put is only printed, and the call still
     * goes out.
     */
    public static void onCommandResult(String type, int resultCode, JSONObject result) {
        Log.e(TAG, "-------------onCommandResult------------------" + resultCode);

        if (instance != null) {
            try {
                result.put("code", resultCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            final String format = "window.plugins.PushPlugin." + type + "(%s);";
            final String js = String.format(format, result.toString());
            instance.cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    instance.webView.loadUrl("javascript:" + js);
                }
            });
        }
    }

    /**
     * Calls the page's global pushMassegeAlarm with s quoted the same way as in pushMassegeSocket.
     */
    public void pushMassegeAlarm(final String s) {
        //当前线程不是创建View时的线程，所以不能进行UI更新。
        //一般耗时操作后更新UI时调用
        cordovaActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("pushMassegeAlarm---------------------");
                webView.loadUrl("javascript:pushMassegeAlarm(" + JSONObject.quote(s) + ")");
            }
        });
    }

    /**
     * Calls the page's global onToken with s as a quoted string, on cordovaActivity's UI thread.
     */
    public void onToken(final String s) {
        //当前线程不是创建View时的线程，所以不能进行UI更新。
        //一般耗时操作后更新UI时调用
        cordovaActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("pushMassegeAlarm---------------------");
                webView.loadUrl("javascript:onToken(" + JSONObject.quote(s) + ")");
            }
        });
    }

    /**
     * Maps action names sent from JavaScript to the cases in execute.
     */
    enum ActionType {
        INITPUSHKEY("initPushKey"),
        SETUSERINFO("setUserInfo"),
        CLOSESOCKET("closeSocket"),
        EXITPUSH("exitPush"),
        SETALIAS("setAlias"),
        UNSETALIAS("unsetAlias"),
        PAUSEPUSH("pausePush"),
        RESUMEPUSH("resumePush"),
        DISABLEPUSH("disablePush"),
        ENABLEPUSH("enablePush"),
        LISTENNOTIFICATIONCLICKED("listenNotificationClicked"),
        GETNOTIFICATIONCLICKED("getNotificationClicked"),
        CLEARNOTIFICATION("clearNotification"),
        CLEARNOTIFICATIONBYID("clearNotificationById");

        private String name;
        /**
         * Filled once at class load by the static block, keyed by each constant's name at that
         * moment.
         */
        private static Map<String, ActionType> map = new HashMap<String, ActionType>();

        static {
            for (ActionType action : ActionType.values()) {
                map.put(action.getName(), action);
            }
        }

        ActionType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Changing a name does not rekey the map, so findByValue still finds the constant only by
         * its name at class load.
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * Returns null for any string that is not a key.
         */
        public static ActionType findByValue(String value) {
            return map.get(value);
        }
    }

    /**
     * Stops any running KeepLive work through closeSocket, then starts it again in ROGUE mode on
     * the application, with a foreground notification showing the app icon. The click listener and
     * the service callbacks do nothing.
     */
    public void keepService3() {
        closeSocket();
        ForegroundNotification foregroundNotification = new ForegroundNotification("柳笛", "柳笛正在保护您的爱车安全", R.mipmap.icon, new ForegroundNotificationClickListener() {
            @Override
            public void foregroundNotificationClick(Context context, Intent intent) {
            }
        });
          KeepLive.startWork(cordovaActivity.getApplication(), KeepLive.RunMode.ROGUE, foregroundNotification,
                  new KeepLiveService() {
                      @Override
                      public void onWorking() {
                      }

                      @Override
                      public void onStop() {
                      }
                  });
    }


    /**
     * Only stops KeepLive work. Logging out of the socket is done by the closeSocket action in
     * execute, which calls socketLogout.
     */
    public void closeSocket() {
        KeepLive.stopWork();
    }
}
