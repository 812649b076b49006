/*
 * A named board holding an ordered, mutable list of sounds, with helpers that create sounds with
 * default settings and reorder them.
 */
package de.galravex.soundpad.model;

import android.graphics.Color;

import de.galravex.soundpad.helper.SoundBoardUtils;

import java.util.ArrayList;
import java.util.List;

public class Soundboard {
    private String Name;
    private boolean isSelected = false;
    private List<SoundItem> soundItemList = new ArrayList<>();

    public Soundboard(String name) {
        this.Name = name;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void addSoundItem(String path, String title) {
        int color = SoundBoardUtils.adjustColorAlpha(Color.WHITE);
        SoundItem soundItem = new SoundItem();
        soundItem.setPath(path);
        soundItem.setTitle(title);
        // New sounds start at volume 100 and balance 50, with white passed through
        // SoundBoardUtils.adjustColorAlpha as the colour, not looping and not playing.
        soundItem.setVolume(100);
        soundItem.setVolumeBalance(50);
        soundItem.setColor(color);
        soundItem.setLoopState(false);
        soundItem.setPlayState(false);
        addSoundItem(soundItem);
    }

    public void addSoundItem(String path) {
        // The title is taken from SoundBoardUtils.getFilename applied to the path.
        String title = SoundBoardUtils.getFilename(path);
        addSoundItem(path, title);
    }

    public void addSoundItem(SoundItem item) {
        soundItemList.add(item);
    }

    public SoundItem getSoundItem(int position) {
        return soundItemList.get(position);
    }

    public void swapSoundItems(int oldPosition, int newPosition) {
        // This moves an item rather than exchanging two. For [A, B, C, D] and (0, 2), removing A
        // gives [B, C, D], and inserting at 2 gives [B, C, A, D].
        SoundItem item = getSoundItemList().remove(oldPosition);
        getSoundItemList().add(newPosition, item);
    }

    /**
     * Returns the live list, so changes made through it alter this board.
     */
    public List<SoundItem> getSoundItemList() {
        return soundItemList;
    }
}
