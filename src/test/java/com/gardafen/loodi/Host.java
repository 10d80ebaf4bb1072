package com.gardafen.loodi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.cymenix.cordova.plugin.PushPluginUtil;
import com.melvaren.plugins.alarm.Alarm;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * What Android does for the app, done here under Robolectric: launches MainActivity, hands
 * bindService the real InternetService binder, and runs plugin calls through the activity's
 * plugin manager.
 */
public class Host {
    public static final String START_PAGE = "file:///android_asset/www/index.html";

    /**
     * The result a plugin sent, or null; also what execute returned.
     */
    public static class Call extends CallbackContext {
        public PluginResult result;
        public boolean handled;

        Call() {
            super("host", null);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            result = pluginResult;
        }

        public String status() {
            return result == null ? null : PluginResult.Status.values()[result.getStatus()].name();
        }
    }

    /**
     * Clears the process-wide state that one run of the app leaves behind.
     */
    public static void reset() {
        RecordingWebView.URLS.clear();
        PushPluginUtil.UrlHash = "";
        PushPluginUtil.tmpPushMsg = null;
        PushPluginUtil.mService = null;
        PushPluginUtil.pushPlugin = null;
        Alarm.foreground = "0";
    }

    /**
     * Launches MainActivity with the launch Uri (none where null), as the launcher or a tapped
     * notification would.
     */
    public static ActivityController<MainActivity> launch(String uri) {
        reset();
        Application app = RuntimeEnvironment.getApplication();
        Intent service = new Intent(app, InternetService.class);
        InternetService internetService = Robolectric.buildService(InternetService.class, service).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName(app, InternetService.class), internetService.onBind(service));
        Intent launch = new Intent(app, MainActivity.class);
        if (uri != null) {
            launch.setData(Uri.parse(uri));
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle(10);
        return controller;
    }

    public static CordovaWebView appView(CordovaActivity activity) {
        return ReflectionHelpers.getField(activity, "appView");
    }

    /**
     * Runs one plugin call as the page would, through the activity's plugin manager.
     */
    public static Call exec(CordovaActivity activity, String service, String action, String jsonArgs) throws JSONException {
        Call call = new Call();
        call.handled = appView(activity).getPluginManager().getPlugin(service).execute(action, new JSONArray(jsonArgs), call);
        idle(10);
        return call;
    }

    /**
     * Lets the main looper run for millis of its clock.
     */
    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Lets real time and the main looper's clock run together, for work on other threads.
     */
    public static void run(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            Thread.sleep(50);
            idle(50);
        }
    }

    /**
     * The javascript: calls made so far that start with prefix.
     */
    public static List<String> js(String prefix) {
        List<String> calls = new ArrayList<String>();
        for (String url : RecordingWebView.URLS) {
            if (url.startsWith("javascript:" + prefix)) {
                calls.add(url);
            }
        }
        return calls;
    }
}
