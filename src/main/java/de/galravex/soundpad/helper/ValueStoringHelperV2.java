/*
 * Keeps the app's soundboards and a layout-mode flag in the package-named private
 * SharedPreferences, behind one process-wide instance. The soundboard list is parsed from JSON
 * once and then cached in a static field, so every caller shares and mutates the same in-memory
 * list. Adding or removing a board writes the JSON straight away. Changing the active board, or
 * editing boards returned by the getters, only changes memory until storeChanges is called.
 * getInstance(Context) must run before the package-private no-argument getInstance.
 */
package de.galravex.soundpad.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.google.gson.Gson;

import de.galravex.soundpad.model.Soundboard;
import de.galravex.soundpad.model.SoundboardList;

import java.util.List;

public class ValueStoringHelperV2 {

    private static ValueStoringHelperV2 valueStoringHelper;

    private static final String STORE_KEY_SOUNDBOARD = "storeKeySoundboards";
    private static final String STORE_TEMP_MODE = "mode";
    private static SharedPreferences sharedPreferences;

    private SharedPreferences.Editor editor;
    private static Gson gson = new Gson();
    /**
     * Static cache: once it is non-null, getSoundboardList returns it without reading preferences
     * again.
     */
    private static SoundboardList soundboardList = null;

    private ValueStoringHelperV2(final Context context) {
        sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        soundboardList = getSoundboardList();
    }

    public static ValueStoringHelperV2 getInstance(final Context context) {
        if (valueStoringHelper == null) {
            // Passes the application context so the singleton does not hold on to an activity.
            valueStoringHelper = new ValueStoringHelperV2(context.getApplicationContext());
        }
        return valueStoringHelper;
    }

    static ValueStoringHelperV2 getInstance() {
        if (valueStoringHelper == null) {
            throw new IllegalArgumentException("Should use getInstance(Context) at least once before using this method.");
        }
        return valueStoringHelper;
    }

    public SoundboardList getSoundboardList() {
        if (soundboardList != null) {
            return soundboardList;
        }
        else {
            // With nothing stored, the default is an empty string, for which Gson yields null; the
            // next check replaces that null with an empty list.
            soundboardList =  gson.fromJson(sharedPreferences.getString(STORE_KEY_SOUNDBOARD, ""), SoundboardList.class);

            if (soundboardList == null) {
                soundboardList = new SoundboardList();
            }

        return soundboardList;
        }
    }

    public void storeChanges() {
        storeSoundboardList(soundboardList);
    }

    private void storeSoundboardList(SoundboardList soundboardList) {
        editor = sharedPreferences.edit();
        editor.putString(STORE_KEY_SOUNDBOARD, gson.toJson(soundboardList));
        // apply writes to disk asynchronously but updates the in-memory preferences at once.
        editor.apply();
    }

    public void addSoundboard(String name) {
        SoundboardList list = getSoundboardList();
        Soundboard soundboard = new Soundboard(name);
        list.add(soundboard);
        storeSoundboardList(list);
    }

    public void removeSoundboard(int position) {
        SoundboardList list = getSoundboardList();
        list.remove(position);
        // Indices after the removed board shift down by one, so the active index is reset to the
        // first board instead of being left pointing at a different board.
        list.setActiveSoundboard(0);
        storeSoundboardList(list);
    }

    public Soundboard getActiveSoundboard() {
        return getSoundboardList().getActiveSoundboard();
    }

    public void setActiveSoundboard(int position) {
        // This is not persisted here; call storeChanges to save it.
        getSoundboardList().setActiveSoundboard(position);
    }

    public int getActiveSoundboardListPosition() {
        return getSoundboardList().getActiveSoundboardPosition();
    }

    public List<String> getSoundboardNames() {
        return Stream.of(getSoundboardList())
                .map(Soundboard::getName)
                .collect(Collectors.toList());
    }

    public void setIsPadMode(boolean isPadMode) {
        editor = sharedPreferences.edit();
        editor.putBoolean(STORE_TEMP_MODE, isPadMode);
        editor.apply();
    }

    public Boolean isLayoutPadMode() {
        return sharedPreferences.getBoolean(STORE_TEMP_MODE, false);
    }

}
