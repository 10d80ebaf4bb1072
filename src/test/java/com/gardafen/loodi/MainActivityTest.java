package com.gardafen.loodi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.cymenix.cordova.plugin.PushPluginUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class MainActivityTest {

    @Test
    public void startLoadsPageCreatesChannelBindsServiceAndLoadsPushPlugin() {
        Host.launch(null);
        assertTrue(RecordingWebView.URLS.contains(Host.START_PAGE));
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // getNotificationChannel returns null when no channel with that id exists, so this shows
        // that a plain start creates the "all" channel.
        assertNotNull(manager.getNotificationChannel("all"));
        // Both statics are already set when launch returns, so the binding and the plugin load
        // happen during start-up.
        assertNotNull(PushPluginUtil.mService);
        assertNotNull(PushPluginUtil.pushPlugin);
    }

    @Test
    public void pushLinkRoutesStoresClickAndReachesJs() throws Exception {
        // The id "a%20b" stays encoded in the route "#/news/a%20b", but the stored click holds it
        // decoded as "a b". That is why the two checks below use different forms of the same id.
        Host.launch("intent://com.gardafen.loodi/push_detail?type=2&id=a%20b");
        assertTrue(RecordingWebView.URLS.contains(Host.START_PAGE + "#/news/a%20b"));
        assertEquals("a b", PushPluginUtil.tmpPushMsg.getJSONObject("content").getString("id"));
        assertEquals(1, Host.js("pushMassegeAlarm(").size());
        // In Java this literal is \"type\":\"2\". The push JSON therefore reaches the page inside
        // a string argument with its quotes backslash-escaped, and type stays the string "2"
        // rather than a number.
        assertTrue(Host.js("pushMassegeAlarm(").get(0).contains("\\\"type\\\":\\\"2\\\""));

        // A type of ALarm_01 with an empty JSON object as data routes to the warning page rather
        // than a news page; no id is given here.
        Host.launch("intent://com.gardafen.loodi/push_detail?data=%7B%7D&type=ALarm_01");
        assertTrue(RecordingWebView.URLS.contains(Host.START_PAGE + "#/tabb/tabs_warnings/warning/1"));
    }

    @Test
    public void eachNewPushLinkReachesJsOnce() {
        ActivityController<MainActivity> controller = Host.launch(null);
        // A singleTop activity on top is paused, handed the intent and resumed.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("intent://com.gardafen.loodi/push_detail?type=2&id=7"));
        controller.pause().newIntent(link).resume();
        // A pause and resume with no new intent must not send the same link to the page again, so
        // the count stays 1.
        controller.pause().resume();
        Host.idle(10);
        assertEquals(1, Host.js("pushMassegeAlarm(").size());
        // Reusing the same Intent object with a new id must reach the page again, which raises the
        // count to 2.
        link.setData(Uri.parse("intent://com.gardafen.loodi/push_detail?type=2&id=8"));
        controller.pause().newIntent(link).resume();
        Host.idle(10);
        assertEquals(2, Host.js("pushMassegeAlarm(").size());
    }
}
