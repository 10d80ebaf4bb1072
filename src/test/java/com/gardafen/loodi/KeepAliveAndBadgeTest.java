/*
 * Checks the keep-alive notification and the launcher badge. keepService3 on the activity posts a
 * notification under KeepLive.NOTIFICATION_ID with one title, the plugin's keepService3 replaces
 * it with another title and text, and closeSocket removes it. The badge test sets a number both
 * before and after a BadgeProvider exists and reads back the later number from the provider.
 */
package com.gardafen.loodi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.cymenix.cordova.plugin.PushPluginUtil;
import com.fanjun.keeplive.KeepLive;
import com.huawei.android.launcher.BadgeProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class KeepAliveAndBadgeTest {

    private static ShadowNotificationManager notifications() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
    }

    private static String title() {
        return notifications().getNotification(KeepLive.NOTIFICATION_ID).extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void keepServiceShowsItsNotificationUntilCloseSocket() {
        MainActivity activity = Host.launch(null).get();
        activity.keepService3();
        assertEquals("测试后台运行", title());

        // The plugin's call uses the same notification id, so its title and text take the place of
        // the activity's notification.
        PushPluginUtil.pushPlugin.keepService3();
        assertEquals("柳笛", title());
        assertEquals("柳笛正在保护您的爱车安全", notifications().getNotification(KeepLive.NOTIFICATION_ID).extras.getString(Notification.EXTRA_TEXT));
        PushPluginUtil.pushPlugin.closeSocket();
        assertNull(notifications().getNotification(KeepLive.NOTIFICATION_ID));
    }

    @Test
    public void badgeNumberReachesTheLaunchersProviderWhereThereIsOne() {
        MainActivity activity = Host.launch(null).get();
        // No badge provider is set up yet, so this call is expected to complete without an
        // exception.
        activity.setBadgeNum(3);
        BadgeProvider launcher = Robolectric.setupContentProvider(BadgeProvider.class, BadgeProvider.AUTHORITY);
        activity.setBadgeNum(5);
        assertEquals(Integer.valueOf(5), launcher.getBadge("com.gardafen.loodi", "com.gardafen.loodi.MainActivity"));
    }
}
