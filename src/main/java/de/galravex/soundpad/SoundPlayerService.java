/*
 * Bound Android service that plays sounds by integer key, holding up to twelve MediaPlayer
 * instances in a map and taking over an idle one (or else the first one) when that limit is
 * reached. Clients bind, get the service from the binder and then call play, pause, stop, swap and
 * volume methods by key. A second map keeps each key's playback offset, so a player prepared for
 * that key can seek back to it before starting. When a non-looping sound ends or its player is
 * taken over, the matching soundboard item is marked not playing, and a local "playing-finished"
 * broadcast follows one second later. A completion that finds no client bound and nothing playing
 * stops the service.
 */
package de.galravex.soundpad;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import de.galravex.soundpad.helper.ValueStoringHelperV2;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class SoundPlayerService extends Service {

    /**
     * Handed to every binding client; getService on it returns this service.
     */
    private final IBinder mBinder = new LocalBinder();
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Once this many players are held, play takes one over instead of creating another.
     */
    final int maxPlayerInstances=12;
    /**
     * True while a client is bound; hasCompleted stops the service only when this is false and
     * nothing plays.
     */
    private boolean isBounded;
    /**
     * Key of the last completion handled; -1 matches no key, so the first completion never cancels
     * a broadcast.
     */
    private int lastCompletedPosition = -1;
    /**
     * Broadcast pending for lastCompletedPosition; it is cancelled if that key completes again
     * within the delay.
     */
    ScheduledFuture lastScheduledTask;
    /**
     * Player per key; a key with no entry counts as not loaded.
     */
    private HashMap<Integer, MediaPlayer> players = new HashMap<>();
    /**
     * Offset in milliseconds per key, read by the prepared listener before starting; pause, stop
     * and swapPlayers keep it current.
     */
    private HashMap<Integer, Integer> playersTimePosition = new HashMap<>();

    private Context mContext;
    private ValueStoringHelperV2 mValueStoringHelper;


    class LocalBinder extends Binder {
        SoundPlayerService getService() {
            // Return this instance of SoundPlayerService so clients can call its methods
            return SoundPlayerService.this;
        }
    }

    @Override
    public void onCreate() {
        // Kept for setDataSource on content URIs and for the local broadcasts.
        mContext = this;
        mValueStoringHelper = ValueStoringHelperV2.getInstance(this);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Frees the held players and ends the scheduler's thread; a broadcast already scheduled
        // is still sent.
        stopAll();
        scheduler.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        isBounded = true;
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        isBounded = false;
        // Returning true makes the system call onRebind on later binds, which sets isBounded
        // again.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        isBounded = true;
    }

    boolean isSoundLoaded(int key) {
        return players.get(key) != null;
    }

    boolean isPlaying(int key) {
        return players.get(key) != null && players.get(key).isPlaying();

    }

    /**
     * An already loaded key only resumes, so the path, volumes and looping flag are then ignored.
     * Otherwise a player is made or taken over, pointed at the URI and started once prepared.
     * Throws IOException when the data source cannot be set.
     */
    public void play(int key, Uri path, float leftVolume, float rightVolume, boolean looping) throws IOException {

        if (players.get(key) != null) {

            resume(key);

        } else {

            MediaPlayer player;

            if (players.size() >= maxPlayerInstances) {

                //all MediaPlayers are used, reuse one that is not playing (or the first one)
                int mapKey = Stream.of(Stream.of(players.entrySet()).filterNot(e -> e.getValue().isPlaying())
                        .collect(Collectors.toMap(Map.Entry::getKey,Map.Entry::getValue)).keySet()).findFirst()
                        .orElseGet(() -> Stream.of(players.keySet()).findFirst().get());

                player = players.get(mapKey);

                players.remove(mapKey);

                player.reset();

                // The key losing its player is reported as finished, so its item shows stopped and
                // a broadcast follows.
                hasCompleted(mapKey);

            } else player = new MediaPlayer();

            if (path.getScheme() != null && path.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                player.setDataSource(mContext, path);
            } else {
                player.setDataSource(path.toString());
            }

            player.setVolume(leftVolume, rightVolume);
            player.setLooping(looping);
            player.setOnCompletionListener(new onCompletionListener(key));
            // Runs after prepareAsync finishes, so start only happens on a prepared player, after
            // seeking to the key's stored offset.
            player.setOnPreparedListener(mediaPlayer -> {
                if (playersTimePosition.get(key) != null)
                    mediaPlayer.seekTo(playersTimePosition.get(key));
                mediaPlayer.start();
            });
            player.prepareAsync();

            // Registered before preparation ends, so isSoundLoaded is true at once while isPlaying
            // stays false until the listener starts it.
            players.put(key, player);
            // An offset kept from a player that was taken over stays, for the prepared listener.
            if (playersTimePosition.get(key) == null) playersTimePosition.put(key, player.getCurrentPosition());
        }

    }

    /**
     * Like replay, stop, pause and remove, this needs a loaded key; otherwise the null player
     * throws NullPointerException.
     */
    void resume(int key) {
        players.get(key).start();
    }

    void replay(int key) {
        players.get(key).seekTo(0);
        players.get(key).start();
    }

    /**
     * Rewinds and sets the offset to 0, so a player later prepared for this key starts from the
     * beginning.
     */
    public void stop(int key) {
        players.get(key).pause();
        players.get(key).seekTo(0);
        playersTimePosition.put(key,0);
    }

    void stopAll() {
        if (players == null) return;

        Stream.of(players.values()).forEach(MediaPlayer::release);

        players.clear();
        playersTimePosition.clear();
    }

    /**
     * Saves the position reached, so a player later prepared for this key resumes there.
     */
    void pause(int key) {
        players.get(key).pause();
        playersTimePosition.put(key,players.get(key).getCurrentPosition());
    }

    /**
     * Does nothing for an unloaded key; a failing player call is only printed.
     */
    void setLooping(int key, boolean looping) {
        if (players.get(key) != null) {
            try {
                players.get(key).setLooping(looping);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void setVolume(int key, float leftVolume, float rightVolume) {
        if (players.get(key) != null) {
            try {
                players.get(key).setVolume(leftVolume, rightVolume);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 when the key has no player or the call throws; getTimeCurrent falls back the same
     * way.
     */
    int getTimeDuration(int key) {
        int temp = 0;
        try {
            temp = players.get(key).getDuration();

        } catch (Exception e) {

        }
        return temp;
    }

    int getTimeCurrent(int key) {
        int temp = 0;
        try {
            temp = players.get(key).getCurrentPosition();

        } catch (Exception e) {

        }
        return temp;
    }

    /**
     * Moves each key's player and offset to the other key, so an empty side empties the other:
     * with a player only at 2, swap(2, 5) leaves a player at 5 and none at 2. Completion listeners
     * are rebuilt so that finishes report the new key.
     */
    void swapPlayers(int pos1, int pos2) {// switch here MediaPlayer

        if (pos1 == pos2) return;

        MediaPlayer mp1 = players.get(pos1);
        MediaPlayer mp2 = players.get(pos2);

        // Both offsets are read before either map is written, because the writes below overwrite
        // them.
        Integer timePos1 = playersTimePosition.get(pos1);
        Integer timePos2 = playersTimePosition.get(pos2);

        if (mp1 != null) {
            mp1.setOnCompletionListener(new onCompletionListener(pos2));
            players.put(pos2, mp1);
            playersTimePosition.put(pos2,timePos1);
        }else {
            players.remove(pos2);
            playersTimePosition.remove(pos2);
        }

        if (mp2 != null) {
            mp2.setOnCompletionListener(new onCompletionListener(pos1));
            players.put(pos1, mp2);
            playersTimePosition.put(pos1,timePos2);
        }else {
            players.remove(pos1);
            playersTimePosition.remove(pos1);
        }

    }

    private class onCompletionListener implements MediaPlayer.OnCompletionListener {

        int pos;

        onCompletionListener(int i) {
            pos = i;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (!mp.isLooping()) {
                hasCompleted(pos);
            }

        }
    }

    /**
     * Marks the item at pos not playing in the active soundboard, then schedules the finish
     * broadcast one second later. A second completion of the same key within that second cancels
     * the first broadcast: key 3 finishing at 0 ms and again at 500 ms yields one broadcast at
     * 1500 ms. A different key does not cancel a pending broadcast.
     */
    void hasCompleted(int pos) {

        try {
            // Errors, such as a position outside the item list, are printed and do not stop the
            // broadcast.
            mValueStoringHelper.getActiveSoundboard().getSoundItemList().get(pos).setPlayState(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (lastCompletedPosition == pos) {
            lastScheduledTask.cancel(true);
        }

        lastCompletedPosition = pos;
        lastScheduledTask = scheduler.schedule(new BroadcastSender(pos), 1000, TimeUnit.MILLISECONDS);
        if(!isBounded && !isPlaying()) stopSelf();
    }

    boolean isPlaying(){
        return Stream.of(players.values()).anyMatch(MediaPlayer::isPlaying);
    }

    public void remove(int pos) {
        players.get(pos).release();
        players.remove(pos);
        playersTimePosition.remove(pos);
    }

    private class BroadcastSender implements Runnable {
        int position;

        BroadcastSender(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            Intent intent = new Intent("playing-finished");
            intent.putExtra("item_position", position);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }
}
