/*
 * Robolectric tests of the Alarm plugin inside a launched MainActivity, driven through Host.exec
 * with JSON argument arrays. Before each test the alarm stream is set to volume 2 and every sound
 * is given a fixed length. After each test stop is executed, so no run carries into the next test.
 * The tests tell rounds apart by reading the plugin's private player field through reflection: a
 * new MediaPlayer object means a new round began.
 */
package com.melvaren.plugins.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;

import com.gardafen.loodi.Host;
import com.gardafen.loodi.MainActivity;
import com.gardafen.loodi.R;
import com.gardafen.loodi.RecordingWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class AlarmTest {
    private MainActivity activity;
    private AudioManager audio;
    private Vibrator vibrator;

    @Before
    public void launch() {
        activity = Host.launch(null).get();
        Application app = RuntimeEnvironment.getApplication();
        audio = app.getSystemService(AudioManager.class);
        // Volume 2 is the baseline that the tests expect to come back once a sound ends or stop
        // runs.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
        vibrator = app.getSystemService(Vibrator.class);
        // Every sound plays for half a second.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @After
    public void stop() throws Exception {
        Host.exec(activity, "Alarm", "stop", "[]");
    }

    private MediaPlayer player() {
        return ReflectionHelpers.getField(Host.appView(activity).getPluginManager().getPlugin("Alarm"), "player");
    }

    @Test
    public void playRepeatsSoundAndVibrationEveryThreeSecondsForItsRounds() throws Exception {
        // With these arguments, play must use raw alarm3 on the alarm stream at 70% of the maximum
        // volume, with a 1000 ms vibration. For example, a maximum of 7 gives round(4.9) = 5.
        assertEquals("OK", Host.exec(activity, "Alarm", "play", "[\"2\",\"1\",\"1\",\"3\",\"四级\"]").status());
        MediaPlayer first = player();
        assertTrue(first.isPlaying());
        assertEquals(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse("android.resource://com.gardafen.loodi/" + R.raw.alarm3)),
                shadowOf(first).getDataSource());
        assertEquals(AudioManager.STREAM_ALARM, shadowOf(first).getTheAudioStreamType());
        assertEquals(Math.round(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM) * 0.7f), audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());
        // Waiting past the 500 ms sound must bring the volume back to 2.
        Host.idle(600);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));

        // The player stays the same before the three-second mark and changes after it, then does
        // not change in the next 3.5 s. These arguments therefore give exactly two rounds.
        Host.run(2000);
        assertSame(first, player());
        Host.run(1500);
        MediaPlayer second = player();
        assertNotSame(first, second);
        Host.run(3500);
        assertSame(second, player());

        // These arguments must set 50% of the maximum volume; for example, a maximum of 7 gives
        // round(3.5) = 4.
        Host.exec(activity, "Alarm", "play", "[\"1\",\"1\",\"0\",\"9\",\"九级\"]");
        assertEquals(Math.round(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM) * 0.5f), audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void playDuringARunRestartsTheCount() throws Exception {
        Host.exec(activity, "Alarm", "play", "[\"2\",\"1\",\"0\",\"1\",\"一级\"]");
        // After a second play during a run, new players keep coming every three seconds, twice
        // over, so the second call restarts the count rather than stacking or ending the run.
        Host.exec(activity, "Alarm", "play", "[\"2\",\"1\",\"0\",\"1\",\"一级\"]");
        MediaPlayer first = player();
        Host.run(3500);
        MediaPlayer second = player();
        assertNotSame(first, second);
        Host.run(3000);
        assertNotSame(second, player());
    }

    @Test
    public void stopEndsTheRoundsAndRestoresTheVolume() throws Exception {
        Host.exec(activity, "Alarm", "play", "[\"3\",\"1\",\"0\",\"2\",\"五级\"]");
        MediaPlayer first = player();
        // stop returns OK, halts the current sound at once, restores volume 2, and leaves no round
        // to start 3.5 s later.
        assertEquals("OK", Host.exec(activity, "Alarm", "stop", "[]").status());
        assertFalse(first.isPlaying());
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        Host.run(3500);
        assertSame(first, player());
    }

    @Test
    public void playRightAfterStopKeepsOneRoundEveryThreeSecondsAndLongSoundsStillRestoreTheVolume() throws Exception {
        // A one-element array, because the lambda can only capture an effectively final variable.
        // It counts every sound that is given a data source.
        int[] sounds = {0};
        // Every sound outlasts its round.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            sounds[0]++;
            return new ShadowMediaPlayer.MediaInfo(5000, 0);
        });
        Host.exec(activity, "Alarm", "play", "[\"4\",\"1\",\"0\",\"2\",\"五级\"]");
        Host.exec(activity, "Alarm", "stop", "[]");
        Host.exec(activity, "Alarm", "play", "[\"4\",\"1\",\"0\",\"2\",\"五级\"]");
        Host.run(3500);
        // One sound for each play and one round three seconds later makes 3, so the stop must have
        // cancelled the first play's round.
        assertEquals(3, sounds[0]);
        Host.exec(activity, "Alarm", "stop", "[]");
        // The sound still plays at this point, since it lasts 5 s, yet stop must restore volume 2.
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void vibrateRunsForItsDuration() throws Exception {
        assertEquals("OK", Host.exec(activity, "Alarm", "vibrate", "[\"400\"]").status());
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(400, shadowOf(vibrator).getMilliseconds());
        // Past the 400 ms passed to vibrate, so the vibrator must have stopped.
        Host.idle(500);
        assertFalse(shadowOf(vibrator).isVibrating());
    }
}
