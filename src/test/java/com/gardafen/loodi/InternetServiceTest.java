/*
 * End-to-end tests of the app's socket push path against a local PushServer started once for the
 * class. Each test launches the app, logs a device in through PushPlugin.setUserInfo, types lines
 * on the server and waits for data messages to reach the page as onSocketArrived calls. Waiting
 * mixes real sleep with looper time through Host.run, because the socket work runs on other
 * threads. Assertions also read the server's printed lines, the posted notifications and the
 * service's log file, and closeSocket after each test logs out before the next login.
 */
package com.gardafen.loodi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.cymenix.cordova.plugin.PushPluginUtil;

import org.json.JSONException;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class InternetServiceTest {
    /**
     * A data message handed to the page, as against a heartbeat's "pong".
     */
    private static final String MESSAGE = "onSocketArrived(\"{";
    /**
     * Expected pixel colours at the centre of a notification's large icon, which tell the alarm
     * notifications with and without a position apart.
     */
    private static final int GREY = 0xff8a8a8a;
    private static final int GREEN = 0xff2ea043;
    /**
     * One server is shared by all tests, so each test logs in under its own devid to keep the
     * server's lines apart.
     */
    private static PushServer server;
    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new PushServer();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @After
    public void logOut() throws Exception {
        // This is skipped for a test that never launched, or for one that closed the socket itself
        // and cleared activity.
        if (activity != null) {
            Host.exec(activity, "PushPlugin", "closeSocket", "[]");
        }
    }

    /**
     * Launches the app and logs device devid in through setUserInfo, as the page does.
     */
    private void logIn(String devid) throws Exception {
        activity = Host.launch(null).get();
        // setUserInfo takes a user id, a second value, the device id and the server URL in that
        // order. The server is expected to print the login with these values and a token.
        Host.Call call = Host.exec(activity, "PushPlugin", "setUserInfo", "[\"u1\",\"v1\",\"" + devid + "\",\"" + server.url + "\"]");
        assertEquals("OK", call.status());
        assertTrue(server.printed("login userid=u1 devid=" + devid + " token="));
    }

    /**
     * Types a data message for devid on the server and waits until the page has had it.
     */
    private void push(String devid, String json) throws Exception {
        // Counts only data messages, so a heartbeat pong arriving in the meantime does not end the
        // wait. Up to 100 rounds of 50 ms are allowed, and exactly one new message must have
        // arrived.
        int before = Host.js(MESSAGE).size();
        server.type(devid + " " + json);
        for (int i = 0; i < 100 && Host.js(MESSAGE).size() == before; i++) {
            Host.run(50);
        }
        assertEquals(before + 1, Host.js(MESSAGE).size());
    }

    /**
     * The service's log file.
     */
    private String log() throws Exception {
        return new String(Files.readAllBytes(new File(activity.getFilesDir(), "a_loodi_logs/log.txt").toPath()), "UTF-8");
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
    }

    @Test
    public void loginReachesServerAndIsLogged() throws Exception {
        logIn("d-login");
        assertEquals("d-login", PushPluginUtil.DeviceId);
        assertTrue(log().contains("Socket.EVENT_CONNECT"));
    }

    @Test
    public void setUserInfoWithFewerThanFourArgsThrowsAndStoresNothing() throws Exception {
        activity = Host.launch(null).get();
        // UserId is blanked first, so the check below shows whether the three-argument call stored
        // anything before it threw.
        PushPluginUtil.UserId = "";
        try {
            Host.exec(activity, "PushPlugin", "setUserInfo", "[\"u2\",\"v2\",\"d2\"]");
            fail();
        } catch (JSONException expected) {
            assertEquals("", PushPluginUtil.UserId);
        }
    }

    @Test
    public void alarmWithoutPositionReachesJsAcksAndNotifiesUnlessForeground() throws Exception {
        logIn("d-alarm");
        // The test treats a latitude of "0" as an alarm without a position. It should go straight
        // to the page, be acked, and post one grey-icon notification whose content intent URI
        // carries the data JSON and the type ALarm_01.
        push("d-alarm", "{\"type\":\"01\",\"data\":{\"latitude\":\"0\",\"prefix\":\"\",\"time\":\"12:00\",\"desc\":\"1,2,3\"}}");
        assertTrue(Host.js(MESSAGE).get(0).contains("12:00"));
        assertTrue(server.printed("alarm_success devid=d-alarm y"));
        List<Notification> posted = notifications().getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("车身被触碰", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("12:00", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(GREY, notification.getLargeIcon().getBitmap().getPixel(24, 24));
        assertEquals("{\"latitude\":\"0\",\"prefix\":\"\",\"time\":\"12:00\",\"desc\":\"1,2,3\"}",
                shadowOf(notification.contentIntent).getSavedIntent().getData().getQueryParameter("data"));
        assertEquals("ALarm_01", shadowOf(notification.contentIntent).getSavedIntent().getData().getQueryParameter("type"));

        // Host.reset leaves Alarm.foreground at "0". This Alarm.set call is expected to mark the
        // app as in the foreground, so the next alarm still reaches the page but adds no
        // notification.
        Host.exec(activity, "Alarm", "set", "[\"\",\"\",\"\",\"\",\"1\",\"1\"]");
        push("d-alarm", "{\"type\":\"01\",\"data\":{\"latitude\":\"0\",\"prefix\":\"p\",\"time\":\"12:01\",\"desc\":\"1,2,3\"}}");
        assertEquals(1, notifications().getAllNotifications().size());
    }

    /**
     * Alarms at the phone's position: a notification only when over 10 m away or over 500 power.
     */
    @Test
    public void alarmWithPositionNotifiesWhenFarOrPowerful() throws Exception {
        // The granted permissions and the enabled GPS provider let the shadow location manager
        // deliver the fixes that awaitFix simulates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        logIn("d-position");
        // Each row gives the alarm latitude, its time and desc string, and whether one more
        // notification is expected. With the phone at 39.9, 116.4, row one is at the phone with
        // power 100, so there is none. Row two has power 620, over 500. Row three, at 39.91, is
        // about 1.1 km north, well over 10 m.
        String[][] cases = {
                {"39.90000", "3,7,100;x", "0"},
                {"39.90000", "3,7,620;x", "1"},
                {"39.91000", "3,7,100;x", "1"},
        };
        int expected = 0;
        for (String[] alarm : cases) {
            int before = Host.js(MESSAGE).size();
            // time and desc get the same string, so the row's second field also serves as the
            // assertion message below.
            server.type("d-position {\"type\":\"01\",\"data\":{\"latitude\":\"" + alarm[0] + "\",\"longtitude\":\"116.40000\",\"prefix\":\"p\",\"time\":\"" + alarm[1]
                    + "\",\"desc\":\"" + alarm[1] + "\"}}");
            // The alarm is expected to wait for a fix, after which the message given to the page
            // carries a location.
            awaitFix(locationManager, before + 1, 200);
            assertTrue(Host.js(MESSAGE).get(before).contains("location"));
            expected += Integer.parseInt(alarm[2]);
            assertEquals(alarm[1], expected, notifications().getAllNotifications().size());
        }
        assertEquals(GREEN, notifications().getAllNotifications().get(0).getLargeIcon().getBitmap().getPixel(24, 24));

        // Two alarms before one fix: each reaches the page once, and a new login's fix sends neither again.
        int before = Host.js(MESSAGE).size();
        server.type("d-position {\"type\":\"01\",\"data\":{\"latitude\":\"39.90000\",\"longtitude\":\"116.40000\",\"prefix\":\"p\",\"time\":\"a\",\"desc\":\"1,100\"}}");
        server.type("d-position {\"type\":\"01\",\"data\":{\"latitude\":\"39.90000\",\"longtitude\":\"116.40000\",\"prefix\":\"p\",\"time\":\"b\",\"desc\":\"1,100\"}}");
        // Waits until this device has five alarm acks in all: three from the rows above and one
        // for each of these two alarms.
        for (int i = 0; i < 100 && server.lines.stream().filter(line -> line.contains("alarm_success devid=d-position")).count() < 5; i++) {
            Host.run(50);
        }
        awaitFix(locationManager, before + 2, 200);
        assertEquals(before + 2, Host.js(MESSAGE).size());
        // A fresh login followed by up to 30 more fixes must not resend either held alarm, so the
        // count stays at before + 2.
        Host.exec(activity, "PushPlugin", "setUserInfo", "[\"u1\",\"v1\",\"d-position\",\"" + server.url + "\"]");
        awaitFix(locationManager, before + 3, 30);
        assertEquals(before + 2, Host.js(MESSAGE).size());
    }

    /**
     * Reports the phone at 39.9, 116.4 by GPS every 100 ms, up to tries times, until the page has
     * had count messages.
     */
    private static void awaitFix(LocationManager locationManager, int count, int tries) throws Exception {
        for (int i = 0; i < tries && Host.js(MESSAGE).size() < count; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(39.9);
            fix.setLongitude(116.4);
            fix.setAccuracy(3);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locationManager).simulateLocation(fix);
            Host.run(100);
        }
    }

    @Test
    public void tripDataAcksAndNotifiesOtherTypesGoToJsOnlyRepeatsAreDropped() throws Exception {
        logIn("d-trip");
        // Type 10 is trip data: the server should see a location_success ack and a notification
        // with the expected title should be posted.
        push("d-trip", "{\"type\":\"10\",\"data\":{\"time\":\"13:00\"}}");
        assertTrue(server.printed("location_success devid=d-trip y"));
        Notification trip = notifications().getAllNotifications().get(0);
        assertEquals("您本次行程数据已更新", trip.extras.getString(Notification.EXTRA_TITLE));

        // Type 20 only reaches the page, so the notification count stays at one.
        push("d-trip", "{\"type\":\"20\",\"data\":{\"time\":\"13:01\"}}");
        assertEquals(1, notifications().getAllNotifications().size());

        // Sending the identical type 20 message again is expected to be logged with the repeat
        // text checked below and not passed on, which leaves the page with two data messages.
        server.type("d-trip {\"type\":\"20\",\"data\":{\"time\":\"13:01\"}}");
        for (int i = 0; i < 100 && !log().contains("内容重复"); i++) {
            Host.run(50);
        }
        assertTrue(log().contains("内容重复"));
        assertEquals(2, Host.js(MESSAGE).size());
    }

    @Test
    public void heartbeatPongReachesJs() throws Exception {
        logIn("d-pong");
        // Waits up to 60 rounds of 100 ms for a heartbeat reply to reach the page as pong.
        for (int i = 0; i < 60 && Host.js("onSocketArrived(\"pong\")").isEmpty(); i++) {
            Host.run(100);
        }
        assertFalse(Host.js("onSocketArrived(\"pong\")").isEmpty());
    }

    @Test
    public void closeSocketDisconnectsFromServer() throws Exception {
        logIn("d-close");
        assertEquals("OK", Host.exec(activity, "PushPlugin", "closeSocket", "[]").status());
        assertTrue(server.printed("disconnect devid=d-close"));
        // Cleared so that logOut does not call closeSocket a second time.
        activity = null;
    }
}
