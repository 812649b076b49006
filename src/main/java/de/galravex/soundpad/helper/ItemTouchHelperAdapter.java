/*
 * Contract through which a drag callback reports an item's move between adapter positions.
 */
package de.galravex.soundpad.helper;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

}
