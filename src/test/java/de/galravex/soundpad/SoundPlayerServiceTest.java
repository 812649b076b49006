/*
 * Checks SoundPlayerService under Robolectric by playing generated WAV files from Host on numbered
 * keys. Tests advance the main looper's clock, then check which keys are loaded or playing and
 * which keys the "playing-finished" broadcasts report. setUp registers the receiver that records
 * those reports in finished, so a test can wait for the end of a given key.
 */
package de.galravex.soundpad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SoundPlayerServiceTest {
    private Host host;
    private SoundPlayerService service;
    /**
     * Positions from the "playing-finished" broadcasts, in arrival order; a broadcast without
     * "item_position" adds -1.
     */
    private final List<Integer> finished = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new Host();
        host.sounds(1000, 1000, 1000);
        service = host.player;
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finished.add(intent.getIntExtra("item_position", -1));
            }
        }, new IntentFilter("playing-finished"));
    }

    /**
     * Plays the file on the key with both float arguments at 1 and the given looping flag, then
     * runs Host.idle before the caller checks any state.
     */
    private void play(int key, File sound, boolean looping) throws Exception {
        service.play(key, Uri.parse(sound.getPath()), 1f, 1f, looping);
        Host.idle();
    }

    /**
     * Moves the main looper's clock forward by the given time and runs the work scheduled up to
     * that point, without waiting in real time.
     */
    private static void playFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Twelve keys take the service's players and key 3 is paused. Key 12 must take over that
     * player, which unloads key 3, leaves the other eleven keys loaded and reports key 3 as
     * finished.
     */
    @Test
    public void aThirteenthSoundTakesOverAPlayerThatIsNotPlaying() throws Exception {
        File sound = host.wav("long.wav", 5000);
        for (int key = 0; key < 12; key++) play(key, sound, false);
        service.pause(3);

        play(12, sound, false);

        assertFalse(service.isSoundLoaded(3));
        assertTrue(service.isPlaying(12));
        for (int key = 0; key < 12; key++) assertEquals(key != 3, service.isSoundLoaded(key));
        Host.waitUntil(() -> finished.contains(3));
    }

    /**
     * Key 1 (3000 ms) is paused after 200 ms while key 0 (1000 ms) plays on. Swapping the two
     * moves each player with its offset, so key 0 holds the paused sound at 200 ms or more.
     */
    @Test
    public void swappedPlayersKeepTheirOffsetsAndReportTheirNewPosition() throws Exception {
        play(0, host.wav("short.wav", 1000), false);
        play(1, host.wav("long.wav", 3000), false);
        playFor(200);
        service.pause(1);

        service.swapPlayers(0, 1);
        assertTrue(service.isPlaying(1));
        assertFalse(service.isPlaying(0));
        assertTrue(service.getTimeCurrent(0) >= 200);

        // Swapping with the empty key 2 moves the playing short sound there; 200 + 800 ms is its
        // full 1000 ms. Its end must be the only report, and it must come under 2.
        service.swapPlayers(1, 2);
        assertFalse(service.isSoundLoaded(1));
        assertTrue(service.isPlaying(2));
        playFor(800);
        Host.waitUntil(() -> finished.contains(2));
        assertEquals(1, finished.size());
    }

    @Test
    public void destroyReleasesThePlayersAndEndsTheScheduler() throws Exception {
        play(0, host.wav("short.wav", 1000), false);

        service.onDestroy();

        assertFalse(service.isSoundLoaded(0));
        // The scheduler is private, so reflection reads it to check that onDestroy shut it down.
        Field scheduler = SoundPlayerService.class.getDeclaredField("scheduler");
        scheduler.setAccessible(true);
        assertTrue(((ExecutorService) scheduler.get(service)).isShutdown());
    }

    @Test
    public void aLoopingSoundReportsNoEnd() throws Exception {
        // Both keys play the same 500 ms file. After 600 ms and key 1's report, and after
        // Host.settle, the looping key 0 must still be playing and must never appear in finished.
        File sound = host.wav("short.wav", 500);
        play(0, sound, true);
        play(1, sound, false);

        playFor(600);
        Host.waitUntil(() -> finished.contains(1));
        Host.settle();

        assertTrue(service.isPlaying(0));
        assertFalse(finished.contains(0));
    }
}
