/*
 * Copies soundboards and their sound items from the older pipe-separated preference store into
 * ValueStoringHelperV2. It returns early when the new store already holds soundboards or the old
 * one holds none. Names are added first. Then each old soundboard is made active in turn, its
 * items are read by index, missing values are filled with defaults, and each item is appended to
 * the new soundboard at the same index. All changes are written by one storeChanges call at the
 * end.
 */
package de.galravex.soundpad.helper;

import android.content.Context;
import android.graphics.Color;

import com.annimon.stream.Stream;

import de.galravex.soundpad.model.SoundItem;

import java.util.ArrayList;

public final class ValueStoreV2Importer {

    private ValueStoreV2Importer() {
        // This helper is not instantiable
    }

    public static void importFromV1(Context context) {
        final ValueStoringHelperV2 storingHelper = ValueStoringHelperV2.getInstance(context);

        // Keeps the import from running again once the new store has been filled.
        if (!storingHelper.getSoundboardList().isEmpty()) return;

        final ValueStoringHelper oldStoringHelper = new ValueStoringHelper(context);

        if (oldStoringHelper.getSoundboardNames().isEmpty()) return;

        // Copy all soundboards

        final ArrayList<String> soundboards = oldStoringHelper.getSoundboardNames();
        final int soundboardsLength = soundboards.size();

        Stream.of(soundboards)
                .forEach(storingHelper::addSoundboard);

        // Loop over all soundboards
        final int defaultSoundItemColor = SoundBoardUtils.adjustColorAlpha(Color.WHITE);

        for (int i = 0; i < soundboardsLength; i++) {
            // The old store reads item lists under the active soundboard's name, so each board
            // must be activated before its items are read; this also changes the old store's saved
            // active board.
            oldStoringHelper.setActiveSoundboard(i);

            final int lengthOfSoundboard = oldStoringHelper.getLength();

            for (int j = 0; j < lengthOfSoundboard; j++) {
                // Copy sound item

                final SoundItem soundItem = new SoundItem();
                final String path = oldStoringHelper.getPath(j);
                final String title = oldStoringHelper.getTitle(j);
                final Integer color = oldStoringHelper.getColor(j);
                final Integer volume = oldStoringHelper.getVolume(j);
                final Integer volumeBalance = oldStoringHelper.getBalance(j);
                final Boolean loopState = oldStoringHelper.getLoopState(j);

                // Items without a path are skipped, so later items move up one place in the new
                // soundboard.
                if (path == null || path.isEmpty()) continue;

                soundItem.setPath(path);

                if (title != null) {
                    soundItem.setTitle(title);
                } else {
                    soundItem.setTitle(SoundBoardUtils.getFilename(path));
                }

                if (color != null) {
                    soundItem.setColor(color);
                } else {
                    soundItem.setColor(defaultSoundItemColor);
                }

                if (volume != null) {
                    soundItem.setVolume(volume);
                } else {
                    final int defaultVolume = 100;

                    soundItem.setVolume(defaultVolume);
                }

                if (volumeBalance != null) {
                    soundItem.setVolumeBalance(volumeBalance);
                } else {
                    final int defaultVolumeBalance = 50;

                    soundItem.setVolumeBalance(defaultVolumeBalance);
                }

                if (loopState != null) {
                    soundItem.setLoopState(loopState);
                } else {
                    final boolean defaultLoopState = false;

                    soundItem.setLoopState(defaultLoopState);
                }

                soundItem.setPlayState(false);

                // The new soundboard is looked up by the same index i used for the old board.
                storingHelper.getSoundboardList().get(i).addSoundItem(soundItem);
            }
        }

        storingHelper.storeChanges();
    }
}
