/*
 * Keeps soundboards and their sound items in one private SharedPreferences file as '|'-terminated
 * strings. The soundboard names form one list, e.g. "Fx|Music|". Each item property has its own
 * list, stored under its key prefix followed by the active soundboard's name, and an item's index
 * is its position in every list. The name set by setActiveSoundboard therefore decides which lists
 * every item getter and setter touches, so it must be set before they are called. Writes go
 * through apply, so they are saved asynchronously.
 */
package de.galravex.soundpad.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/////////////
//  STORE KEY-VALUES/ RETRIEVE VALUES FROM STORED KEY-VALUES
////////////
class ValueStoringHelper {
    /**
     * Name of the preferences file that holds all values.
     */
    private static final String M_PREFS = "SOUND_PATH";
    /**
     * The seven per-item prefixes are this one, the next five and STORE_TEMP_PLAY; each is joined
     * with a soundboard name, e.g. "path" + "Fx" gives "pathFx".
     */
    private static final String STORE_PATH = "path";
    private static final String STORE_TITLE = "title";
    private static final String STORE_VOLUME_PROGRESS = "volumeProgress";
    private static final String STORE_BALANCE_PROGRESS = "balanceProgress";
    private static final String STORE_CHECKBOX_LOOP = "checkBoxLoop";
    private static final String STORE_COLOR = "color";
    /**
     * This key, the active name, the pad mode flag and the drawer position are global and not tied
     * to any soundboard.
     */
    private static final String STORE_SOUNDBOARDS = "soundboards";
    private static final String STORE_ACTIVE_SOUNDBOARD = "ActiveSoundboard";
    private static final String STORE_TEMP_PLAY = "play";
    private static final String STORE_TEMP_MODE = "mode";
    private static final String STORE_ACTIVE_DRAWERLISTPOS = "ActiveDrawerItem";
    private static final int prefMode = Context.MODE_PRIVATE;
    private SharedPreferences mSharedPreferences;
    /**
     * Reassigned on every write; each method opens, fills and applies its own editor.
     */
    private SharedPreferences.Editor editor;

    ValueStoringHelper(Context context) {
        mSharedPreferences = context.getSharedPreferences(M_PREFS, prefMode);
    }

    /**
     * Appends the name with its separator: "" becomes "Fx|", then "Fx|Music|".
     */
    void storeNewSoundboard(String name) {
        String newString = mSharedPreferences.getString(STORE_SOUNDBOARDS, "") + name + "|";
        editor = mSharedPreferences.edit();
        editor.putString(STORE_SOUNDBOARDS, newString);
        editor.apply();
    }

    ArrayList<String> getSoundboardNames() {
        String storedVal = mSharedPreferences.getString(STORE_SOUNDBOARDS, "");
        // Splitting drops trailing empty strings and removeAll drops inner ones, so "Fx||Music|"
        // gives [Fx, Music].
        ArrayList<String> tempList = new ArrayList<>(Arrays.asList(storedVal.split("\\|")));
        tempList.removeAll(Collections.singleton(""));
        return tempList;
    }

    /**
     * If the removed board is at the active drawer position, a neighbour is activated first, while
     * the name list is still unchanged: removing position 2 activates position 1 and sets the
     * drawer to 1.
     */
    void removeSoundboard(int position) {
        String storedVal = mSharedPreferences.getString(STORE_SOUNDBOARDS, "");
        ArrayList<String> tempList = new ArrayList<>(Arrays.asList(storedVal.split("\\|")));
        if (position == getActiveDrawerListPosition()) {
            // The first soundboard hands over to the next one, which then moves up to position 0.
            setActiveSoundboard(position > 0 ? position - 1 : position + 1);
            setActiveDrawerListPos(Math.max(position - 1, 0));
        }
        editor = mSharedPreferences.edit();
        // All seven list removals and the rewritten name list are sent in one apply.
        editor.remove(STORE_PATH + tempList.get(position));
        editor.remove(STORE_TEMP_PLAY + tempList.get(position));
        editor.remove(STORE_COLOR + tempList.get(position));
        editor.remove(STORE_TITLE + tempList.get(position));
        editor.remove(STORE_CHECKBOX_LOOP + tempList.get(position));
        editor.remove(STORE_BALANCE_PROGRESS + tempList.get(position));
        editor.remove(STORE_VOLUME_PROGRESS + tempList.get(position));

        tempList.remove(position);
        StringBuilder newString = new StringBuilder();
        for (String element : tempList) {
            newString.append(element);
            newString.append("|");
        }
        editor.putString(STORE_SOUNDBOARDS, newString.toString());
        editor.apply();
    }

    int getActiveDrawerListPosition() {
        return mSharedPreferences.getInt(STORE_ACTIVE_DRAWERLISTPOS, 0);
    }

    /**
     * Stores the board's name rather than its index, and returns that name.
     */
    String setActiveSoundboard(int position) {
        String toReturnString = getSoundboardName(position);
        editor = mSharedPreferences.edit();
        editor.putString(STORE_ACTIVE_SOUNDBOARD, toReturnString);
        editor.apply();
        return toReturnString;
    }

    void setActiveDrawerListPos(int position) {
        editor = mSharedPreferences.edit();
        editor.putInt(STORE_ACTIVE_DRAWERLISTPOS, position);
        editor.apply();
    }

    private String getSoundboardName(int position) {
        String storedVal = mSharedPreferences.getString(STORE_SOUNDBOARDS, "");
        ArrayList<String> tempList = new ArrayList<>(Arrays.asList(storedVal.split("\\|")));
        return tempList.get(position);
    }

    /**
     * Appends one path to the active board's list, e.g. "a.mp3|" becomes "a.mp3|b.mp3|"; only the
     * path list grows here, and the other lists are filled by position.
     */
    void storePath(String path) {
        String newString = mSharedPreferences.getString(STORE_PATH + getActiveSoundboardName(), "") + path + "|";
        editor = mSharedPreferences.edit();
        editor.putString(STORE_PATH + getActiveSoundboardName(), newString);
        editor.apply();
    }

    String getActiveSoundboardName() {
        return mSharedPreferences.getString(STORE_ACTIVE_SOUNDBOARD, "");
    }

    /**
     * Writes a path at a given index; swapItem uses it.
     */
    private void storePath(String path, int position) {
        storeValue(path, position, STORE_PATH);
    }

    void storeTitle(String title, int position) {
        // '|' is the separator, so it is stripped from titles and "A|B" is stored as "AB"; a null
        // title stays null and is stored empty.
        storeValue(title == null ? null : title.replace("|", ""), position, STORE_TITLE);
    }

    void storeVolume(Integer progress, int position) {
        storeValue(progress, position, STORE_VOLUME_PROGRESS);
    }

    void storeBalance(Integer progress, int position) {
        storeValue(progress, position, STORE_BALANCE_PROGRESS);
    }

    void storeColor(Integer color, int position) {
        storeValue(color, position, STORE_COLOR);
    }

    void storeLoopState(Boolean loopState, int position) {
        storeValue(loopState, position, STORE_CHECKBOX_LOOP);
    }

    void storePlayButtonState(Boolean playState, int position) {
        storeValue(playState, position, STORE_TEMP_PLAY);
    }

    /**
     * Writes value at index position of the list under key. An index equal to the list length
     * appends, and a larger one first fills the gap with empty values. A null value is stored
     * empty, so its getter returns null.
     */
    private void storeValue(Object value, int position, String key) {
        ArrayList<Object> values = new ArrayList<>(Arrays.asList(getStoredValuesAsArray(key)));
        while (values.size() < position) values.add("");
        if (position == 0 && values.size() == 0) {
            values.add(position, value);
        } else if (position < values.size()) {
            values.set(position, value);
        } else values.add(position, value);
        StringBuilder newString = new StringBuilder();
        for (Object element : values) {
            newString.append(element == null ? "" : element);
            newString.append("|");
        }
        editor = mSharedPreferences.edit();
        editor.putString(key + getActiveSoundboardName(), newString.toString());
        editor.apply();
    }

    /**
     * Counts only the path list; split drops trailing empty entries, so "a|b||" counts 2.
     */
    int getLength() {
        return getStoredValuesAsArray(STORE_PATH).length;
    }

    private Object[] getStoredValuesAsArray(String key) {
        String storeKey = key + getActiveSoundboardName();
        String temp = mSharedPreferences.getString(storeKey, "");
        // Without this check, splitting "" would yield one empty entry, and an empty store would
        // count one item.
        if (temp.isEmpty()) return new Object[]{};
        return temp.split("\\|");
    }

    String getPath(int position) {
        return getStoredValueAtPosition(STORE_PATH, position);
    }

    String getTitle(int position) {
        String toReturnString = getStoredValueAtPosition(STORE_TITLE, position);
        if (toReturnString != null && !toReturnString.isEmpty()) return toReturnString;
        else return null;
    }

    /**
     * A non-numeric entry throws NumberFormatException; the other Integer getters behave the same
     * way.
     */
    Integer getVolume(int position) {
        String toReturnString = getStoredValueAtPosition(STORE_VOLUME_PROGRESS, position);
        if (toReturnString != null && !toReturnString.isEmpty())
            return Integer.valueOf(toReturnString);
        else return null;
    }

    Integer getBalance(int position) {
        String toReturnString = getStoredValueAtPosition(STORE_BALANCE_PROGRESS, position);
        if (toReturnString != null && !toReturnString.isEmpty())
            return Integer.valueOf(toReturnString);
        else return null;
    }

    Integer getColor(int position) {
        String toReturnString = getStoredValueAtPosition(STORE_COLOR, position);
        if (toReturnString != null && !toReturnString.isEmpty())
            return Integer.valueOf(toReturnString);
        else return null;
    }

    /**
     * Any entry other than "true", ignoring case, reads as false.
     */
    Boolean getLoopState(int position) {
        String toReturnString = getStoredValueAtPosition(STORE_CHECKBOX_LOOP, position);
        if (toReturnString != null && !toReturnString.isEmpty())
            return Boolean.valueOf(toReturnString);
        else return null;
    }

    Boolean getPlayState(int position) {
        String toReturnString = getStoredValueAtPosition(STORE_TEMP_PLAY, position);
        if (toReturnString != null && !toReturnString.isEmpty())
            return Boolean.valueOf(toReturnString);
        else return null;
    }

    /**
     * An index past the end throws and gives null; so does an empty store, whose Object[] cannot
     * be cast to String[].
     */
    private String getStoredValueAtPosition(String key, int position) {
        try {
            String[] values = (String[]) getStoredValuesAsArray(key);
            return values[position];
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Removes the item from all seven lists, so each later item moves down one index.
     */
    void removeItem(int position) {
        removeValue(STORE_PATH, position);
        removeValue(STORE_TITLE, position);
        removeValue(STORE_TEMP_PLAY, position);
        removeValue(STORE_VOLUME_PROGRESS, position);
        removeValue(STORE_BALANCE_PROGRESS, position);
        removeValue(STORE_CHECKBOX_LOOP, position);
        removeValue(STORE_COLOR, position);
    }


    /**
     * Unlike the getters, this splits the raw string, so an empty store still has one entry at 0;
     * a position past the list throws IndexOutOfBoundsException.
     */
    private void removeValue(String key, int position) {
        StringBuilder result = new StringBuilder();
        List<String> temp = new ArrayList<>(Arrays.asList(mSharedPreferences.getString(key + getActiveSoundboardName(), "").split("\\|")));
        temp.remove(position);
        for (String element : temp) {
            result.append(element);
            result.append("|");
        }
        editor = mSharedPreferences.edit();
        editor.putString(key + getActiveSoundboardName(), result.toString());
        editor.apply();
    }

    /**
     * Turns every "true" in the list under key plus the active name into "false", e.g.
     * "true|false|true|" into "false|false|false|".
     */
    void resetCurrentlyPlayingStore(String key) {
        String result = mSharedPreferences.getString(key + getActiveSoundboardName(), "").replaceAll("true", "false");
        editor = mSharedPreferences.edit();
        editor.putString(key + getActiveSoundboardName(), result);
        editor.apply();
    }

    /**
     * Swaps all seven properties of two items, and negative indices are ignored. A missing value
     * is swapped as a missing one.
     */
    void swapItem(int positionOne, int positionTwo) {
        if (positionOne < 0 || positionTwo < 0) return;
        // Every property of the first item is read before any write, because the writes below
        // overwrite it; each store call rewrites and applies a whole list.
        String path1 = getPath(positionOne);
        String title1 = getTitle(positionOne);
        Integer volume1 = getVolume(positionOne);
        Integer balance1 = getBalance(positionOne);
        Boolean playState1 = getPlayState(positionOne);
        Boolean loopState1 = getLoopState(positionOne);
        Integer color1 = getColor(positionOne);
        storePath(getPath(positionTwo), positionOne);
        storeTitle(getTitle(positionTwo), positionOne);
        storeVolume(getVolume(positionTwo), positionOne);
        storeBalance(getBalance(positionTwo), positionOne);
        storePlayButtonState(getPlayState(positionTwo), positionOne);
        storeLoopState(getLoopState(positionTwo), positionOne);
        storeColor(getColor(positionTwo), positionOne);
        storePath(path1, positionTwo);
        storeTitle(title1, positionTwo);
        storeVolume(volume1, positionTwo);
        storeBalance(balance1, positionTwo);
        storePlayButtonState(playState1, positionTwo);
        storeLoopState(loopState1, positionTwo);
        storeColor(color1, positionTwo);

    }

    /**
     * Global flag, not tied to any soundboard; it reads false when never stored.
     */
    void storeTmpPadModeValue(boolean value) {
        editor = mSharedPreferences.edit();
        editor.putBoolean(STORE_TEMP_MODE, value);
        editor.apply();
    }

    Boolean getTmpPadModeValue() {
        return mSharedPreferences.getBoolean(STORE_TEMP_MODE, false);
    }

}
