package de.galravex.soundpad;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.vending.billing.InAppBillingService;

import de.galravex.soundpad.helper.ValueStoringHelperV2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the Android system's part for the app under Robolectric: creates SoundPlayerService and the
 * store stand-in and hands their binders to MainActivity's binds, starts the launcher activity
 * that the manifest names, and tells the media decoder the duration of the WAV files it writes.
 */
public class Host {
    private static final String APP_PACKAGE = "de.galravex.soundpad.";
    private static final String STORE_BIND = "com.android.vending.billing.InAppBillingService.BIND";

    private static SoundPlayerService lastPlayer;

    public final Application app;
    /**
     * A folder outside the app's own storage, as the picker's files are.
     */
    final File dir = Files.createTempDirectory("sounds").toFile();
    final SoundPlayerService player;
    public final InAppBillingService store;
    ActivityController<? extends MainActivity> controller;

    public Host() throws Exception {
        // The last test's threads (the timer's polling, a sound loading, the store query) may
        // still post to the main looper. Its sounds are released, so the polling ends, and the
        // threads end and their posts run before the statics they read are reset.
        if (lastPlayer != null) {
            lastPlayer.stopAll();
            Field scheduler = SoundPlayerService.class.getDeclaredField("scheduler");
            scheduler.setAccessible(true);
            ((ScheduledExecutorService) scheduler.get(lastPlayer)).shutdownNow();
        }
        waitUntil(() -> Thread.getAllStackTraces().entrySet().stream().allMatch(thread ->
                thread.getKey() == Thread.currentThread() || Arrays.stream(thread.getValue())
                        .noneMatch(frame -> frame.getClassName().startsWith(APP_PACKAGE))));
        // Statics survive between tests in one sandbox.
        for (String name : new String[]{"valueStoringHelper", "soundboardList", "sharedPreferences"}) {
            setStatic(ValueStoringHelperV2.class, name, null);
        }
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        app = RuntimeEnvironment.getApplication();
        Intent playerIntent = new Intent(app, SoundPlayerService.class);
        player = Robolectric.buildService(SoundPlayerService.class, playerIntent).create().get();
        lastPlayer = player;
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(playerIntent,
                new ComponentName(app, SoundPlayerService.class), player.onBind(playerIntent));

        Intent storeIntent = new Intent(STORE_BIND).setPackage("com.android.vending");
        store = Robolectric.buildService(InAppBillingService.class, storeIntent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(storeIntent,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), store.onBind(storeIntent));
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Starts the manifest's launcher activity as the launcher does and waits for the store's
     * inventory answer.
     */
    MainActivity start() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends MainActivity> launcherClass =
                Class.forName(launch.getComponent().getClassName()).asSubclass(MainActivity.class);
        controller = Robolectric.buildActivity(launcherClass, launch).setup();
        MainActivity activity = controller.get();
        Field adFree = MainActivity.class.getDeclaredField("isUserAdFree");
        adFree.setAccessible(true);
        View banner = activity.findViewById(R.id.adView);
        waitUntil(() -> {
            try {
                return banner.getVisibility() == View.VISIBLE || adFree.getBoolean(activity);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        return activity;
    }

    /**
     * Puts sounds of the given lengths on a board "Soundboard", as an earlier session left them.
     */
    void sounds(int... millis) throws Exception {
        ValueStoringHelperV2 store = ValueStoringHelperV2.getInstance(app);
        store.addSoundboard("Soundboard");
        for (int i = 0; i < millis.length; i++) {
            store.getActiveSoundboard().addSoundItem(wav("sound" + i + ".wav", millis[i]).getPath());
        }
    }

    /**
     * Chooses a menu item as the user does.
     */
    void menu(int id) {
        Toolbar toolbar = controller.get().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets background work (the store query, the player's loading) finish and runs what it posted.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /**
     * Writes a silent 8 kHz mono WAV of the given length and tells the media decoder the duration
     * read back from the file's header.
     */
    File wav(String name, int millis) throws Exception {
        File file = new File(dir, name);
        AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
        int frames = 8 * millis;
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[frames]), format, frames),
                AudioFileFormat.Type.WAVE, file);
        AudioFileFormat read = AudioSystem.getAudioFileFormat(file);
        int duration = (int) (read.getFrameLength() * 1000L / (long) read.getFormat().getFrameRate());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo(duration, 0));
        return file;
    }
}
