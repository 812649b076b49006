/*
 * Routes per-position playback requests to the playback service obtained from MainActivity, and
 * keeps per-position volume, balance and loop tables from which the left and right channel gains
 * are computed. The adapter fills these tables at bind and changes them through the setters, each
 * of which forwards the new gains or loop state to the service at once. Every service call casts
 * the context to MainActivity and uses getService without a null check.
 */
package de.galravex.soundpad;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.widget.Toast;

import com.annimon.stream.Stream;

import de.galravex.soundpad.helper.ValueStoringHelperV2;
import de.galravex.soundpad.model.SoundItem;

import java.io.IOException;

class SoundPlayer {
    /**
     * Volume is kept as a fraction of full and balance unscaled with 50 as the center, both keyed
     * by position; a position with no entry counts as full volume and center balance in the gain
     * math.
     */
    SparseArray<Float> volume = new SparseArray<>();
    SparseArray<Float> balance = new SparseArray<>();
    SparseBooleanArray looping = new SparseBooleanArray();

    private Context mContext;
    private ValueStoringHelperV2 valueStore;

    SoundPlayer(Context context) {
        this.mContext = context;
        if (mContext != null) {
            valueStore = ValueStoringHelperV2.getInstance(context);
        }
    }

    /**
     * @param isLooping true when loop should activated
     **/
    void setLooping(int position, Boolean isLooping) {
        looping.put(position, isLooping);
        ((MainActivity) mContext).getService().setLooping(position, isLooping);
    }

    void setVolume(int position, float percent) {
        // A percent such as 80 is kept as 0.8, then both channel gains are recomputed because each
        // depends on both volume and balance.
        volume.put(position, percent / 100);
        ((MainActivity) mContext).getService().setVolume(position, balanceLeft(position), balanceRight(position));
    }

    private float balanceLeft(int position) {
        float vol = 1.f;

        if (volume.get(position) != null) {
            vol = volume.get(position);
        }

        float balance = 50.f;
        if (this.balance.get(position) != null) {
            balance = this.balance.get(position);
        }

        // Balance above center lowers only the left channel: the gain becomes vol times (2 -
        // balance/50), so volume 1 with balance 75 gives 0.5, and balance 100 gives 0.
        if (balance > 50.f) {
            float percentage = (balance / 50.f) * 100.f;
            vol -= (percentage / 100) * vol - vol;
        }

        return vol;
    }

    private float balanceRight(int position) {
        float vol = 1.f;

        if (volume.get(position) != null) {
            vol = volume.get(position);
        }

        float balance = 50.f;
        if (this.balance.get(position) != null) {
            balance = this.balance.get(position);
        }

        // Balance below center scales only the right channel by balance/50, e.g. 25 halves it and
        // 0 silences it; at 50 both channels keep the full volume.
        if (balance < 50.f) {
            float percentage = (balance / 50.f) * 100.f;
            vol *= (percentage / 100);
        }

        return vol;
    }

    void setBalance(int position, float percent) {
        balance.put(position, percent);
        ((MainActivity) mContext).getService().setVolume(position, balanceLeft(position), balanceRight(position));
    }

    public void play(int position) {
        // A sound not yet loaded is loaded from its path on the active soundboard; a loaded one is
        // resumed instead.
        if (!((MainActivity) mContext).getService().isSoundLoaded(position)) {
            // Errors thrown here before the load is queued, such as no item at the position, are
            // caught below with the same completion call and toast as a failed load.
            try {
                Uri path = Uri.parse(valueStore.getActiveSoundboard().getSoundItemList().get(position).getPath());
                // The gains and the loop flag are captured now, so the background load uses the
                // values from the moment of the call.
                float leftChannel = balanceLeft(position);
                float rightChannel = balanceRight(position);
                // SparseBooleanArray.get returns false for a position with no entry, so looping
                // defaults to off.
                boolean isLooping = looping.get(position);

                // Loading runs off the UI thread. An IOException there is reported back on the UI
                // thread as the same toast, and the pad is marked as finished.
                AsyncTask.execute(() -> {
                    try {
                        ((MainActivity) mContext).getService().play(position, path, leftChannel, rightChannel, isLooping);
                    } catch (IOException e) {
                        e.printStackTrace();
                        ((MainActivity) mContext).runOnUiThread(() -> {
                            ((MainActivity) mContext).getService().hasCompleted(position);
                            Toast.makeText(mContext, "I'm sorry this file is not supported or missing", Toast.LENGTH_SHORT).show();
                        });
                    }
                });

            } catch (Exception ex) {
                ((MainActivity) mContext).getService().hasCompleted(position);
                ex.printStackTrace();
                Toast.makeText(mContext, "I'm sorry this file is not supported or missing", Toast.LENGTH_SHORT).show();
            }
        } else {
            ((MainActivity) mContext).getService().resume(position);
        }
    }

    void stop(int position) {
        ((MainActivity) mContext).getService().stop(position);
    }

    boolean isPlaying(int position) {
        return ((MainActivity) mContext).getService().isPlaying(position);
    }

    void replay(int position) {
        ((MainActivity) mContext).getService().replay(position);
    }

    void pause(int position) {
        ((MainActivity) mContext).getService().pause(position);
    }

    void stopAll() {
        ((MainActivity) mContext).getService().stopAll();
        // Play states are cleared on every item so later binds show all pads as stopped.
        Stream.of(valueStore.getActiveSoundboard().getSoundItemList())
                .forEach(soundItem -> soundItem.setPlayState(false));
    }

    int getTimeRemaining(int position) {
        // Duration minus current position, both from the service; the adapter formats the result
        // as milliseconds.
        return ((MainActivity) mContext).getService().getTimeDuration(position)
                - ((MainActivity) mContext).getService().getTimeCurrent(position);
    }

    void swapPositionOfPlayer(int positionA, int positionB) {
        ((MainActivity) mContext).getService().swapPlayers(positionA, positionB);
    }

    boolean isPlaying() {
        return ((MainActivity) mContext).getService().isPlaying();
    }

    void remove(int position) {
        if (isSoundLoaded(position))
            ((MainActivity) mContext).getService().remove(position);
    }

    boolean isSoundLoaded(int position) {
        return ((MainActivity) mContext).getService().isSoundLoaded(position);
    }

}
