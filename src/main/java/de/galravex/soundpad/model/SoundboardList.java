/*
 * An ArrayList of soundboards that also tracks which index is active, starting at zero.
 */
package de.galravex.soundpad.model;

import java.util.ArrayList;

public class SoundboardList extends ArrayList<Soundboard> {
    private int activeSoundboardPosition = 0;

    public SoundboardList() {

    }

    public Soundboard getActiveSoundboard() {
        // Throws IndexOutOfBoundsException when the list is empty or the stored index is out of
        // range, since setActiveSoundboard accepts any int.
        return this.get(activeSoundboardPosition);
    }


    public int getActiveSoundboardPosition() {
        return activeSoundboardPosition;
    }

    public void setActiveSoundboard(int position) {
        activeSoundboardPosition = position;
    }
}
