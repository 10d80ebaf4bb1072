/*
 * A runnable harness with no assertions that drives the app from system properties and prints a
 * timeline through show. It first makes each media player report the sound's raw resource name,
 * then launches the app and executes call1, call2 and so on until the first missing number. After
 * that it polls the WebView URL list, the notification manager shadow and the vibrator shadow
 * between calls to Host.run(100), printing only what is new, until the time runs out.
 */
package com.gardafen.loodi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.net.Uri;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Starts the app under Robolectric as Android would (see README): the launch Uri from -Dlaunch,
 * plugin calls "SERVICE ACTION JSON-ARGS" from -Dcall1, -Dcall2, ..., then runs for -Dseconds,
 * printing what the page is sent, each notification, sound and vibration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class StartApp {

    /**
     * Set when the class loads, so the times printed by show count from then rather than from the
     * start of the test.
     */
    private static final long STARTED = System.currentTimeMillis();

    private static void show(String line) {
        // Example: 1250 ms elapsed prints "==   1.3 s ", because %5.1f pads to five characters
        // with one decimal.
        System.out.println(String.format("== %5.1f s %s", (System.currentTimeMillis() - STARTED) / 1000.0, line));
    }

    @Test
    public void start() throws Exception {
        // The device plays each sound for a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Robolectric's DataSource keeps the string in its private dataSource field. For a raw
            // resource this is an android.resource Uri whose last segment is the numeric resource
            // id, and parseInt throws if that segment is not a number.
            String uri = ReflectionHelpers.getField(source, "dataSource");
            show("sound " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(Integer.parseInt(Uri.parse(uri).getLastPathSegment())));
            // The second argument, 0, means no preparation delay.
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        MainActivity activity = Host.launch(System.getProperty("launch")).get();
        for (int i = 1; System.getProperty("call" + i) != null; i++) {
            // The limit of 3 keeps spaces inside the JSON. For example, "Alarm play [\"1\",
            // \"2\"]" splits into Alarm, play and the whole array. A call with only two words uses
            // "[]" as its arguments.
            String[] call = System.getProperty("call" + i).split(" ", 3);
            Host.Call result = Host.exec(activity, call[0], call[1], call.length > 2 ? call[2] : "[]");
            show(call[0] + "." + call[1] + " -> " + (!result.handled ? "invalid action"
                    : result.result == null ? "no result" : result.status() + " " + result.result.getMessage()));
        }
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        Vibrator vibrator = RuntimeEnvironment.getApplication().getSystemService(Vibrator.class);
        // The set is keyed by identity, so each Notification object is printed once; a new object
        // posted under the same id is printed again.
        Set<Notification> shown = Collections.newSetFromMap(new IdentityHashMap<Notification, Boolean>());
        boolean vibrating = false;
        int loaded = 0;
        // seconds defaults to 5; a value that is not a number makes parseLong throw.
        long end = System.currentTimeMillis() + 1000 * Long.parseLong(System.getProperty("seconds", "5"));
        // The do-while runs one pass even when seconds is 0.
        do {
            for (; loaded < RecordingWebView.URLS.size(); loaded++) {
                show("load " + RecordingWebView.URLS.get(loaded));
            }
            for (Notification notification : shadowOf(notifications).getAllNotifications()) {
                if (shown.add(notification)) {
                    show("notification " + notification.extras.getString(Notification.EXTRA_TITLE) + " / "
                            + notification.extras.getString(Notification.EXTRA_TEXT));
                }
            }
            // Only the start of a vibration is printed. getMilliseconds reports the length passed
            // to the latest vibrate call.
            if (shadowOf(vibrator).isVibrating() && !vibrating) {
                show("vibration " + shadowOf(vibrator).getMilliseconds() + " ms");
            }
            vibrating = shadowOf(vibrator).isVibrating();
            Host.run(100);
        } while (System.currentTimeMillis() < end);
    }
}
