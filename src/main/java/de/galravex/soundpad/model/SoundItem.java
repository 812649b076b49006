/*
 * Mutable settings for a single sound on a board: file path, title, volume, balance, colour, and
 * loop and play flags, with no logic beyond getters and setters.
 */
package de.galravex.soundpad.model;

/**
 * It is built by the no-argument constructor, so every field starts as null, zero or false until
 * Soundboard.addSoundItem or a caller sets it. It is stored inside the soundboard JSON with its
 * field names as keys.
 */
public class SoundItem {
    private String path;
    private String title;
    private int Volume;
    private int volumeBalance;
    private int color;
    private boolean loopState;
    private boolean playState;


    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public int getVolume() {
        return Volume;
    }

    public int getVolumeBalance() {
        return volumeBalance;
    }

    public int getColor() {
        return color;
    }

    public boolean isInLoopState() {
        return loopState;
    }

    public boolean isInPlayState() {
        return playState;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVolume(int volume) {
        this.Volume = volume;
    }

    public void setVolumeBalance(int volumeBalance) {
        this.volumeBalance = volumeBalance;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLoopState(boolean state) {
        this.loopState = state;
    }

    public void setPlayState(boolean playState) {
        this.playState = playState;
    }
}
