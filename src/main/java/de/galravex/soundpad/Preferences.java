/*
 * A settings screen built from R.xml.preferences. Each list preference shows its chosen entry as
 * its summary. While the fragment is resumed it listens for preference changes. A change to grid
 * size, play mode or night mode sets a flag, and the host activity is recreated when the fragment
 * is destroyed. The view background is taken from the theme's colorBackground.
 */
package de.galravex.soundpad;

import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

public class Preferences extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Looked up with findPreference, so each key must name a preference in the loaded XML. If one
     * does not, the cast yields null and the setSummary call throws.
     */
    static final String KEY_PREF_GRID_SIZE_WIDTH = "gridsizew";
    static final String KEY_PREF_GRID_SIZE_HEIGHT = "gridsizeh";
    static final String KEY_PREF_DISPLAY_TIMER = "displaytimer";
    static final String KEY_PREF_PLAYMODE = "playmode";
    private final static String KEY_PREF_NIGHTMODE = "nightmode";
    static final String PLAY_MODE_SINGLE = "Single";
    static final String PLAY_MODE_REPLAY = "Replay";
    static final String PLAY_MODE_PLAY_PAUSE = "Play/Pause";
    static final String PLAY_MODE_PLAY_STOP = "Play/Stop";
    static final String DEFAULT_SCALE_FACTOR = "1";
    /**
     * Set by onSharedPreferenceChanged and read once in onDestroy. It stays false if only other
     * keys changed.
     */
    private boolean activityNeedsToRestart = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        addPreferencesFromResource(R.xml.preferences);

        ListPreference listpref = (ListPreference) findPreference(KEY_PREF_PLAYMODE);
        ListPreference listWidth = (ListPreference) findPreference(KEY_PREF_GRID_SIZE_WIDTH);
        ListPreference listHeight = (ListPreference) findPreference(KEY_PREF_GRID_SIZE_HEIGHT);


        // Shows the label of the currently selected value, not the stored value itself.
        listpref.setSummary(listpref.getEntry());
        listWidth.setSummary(listWidth.getEntry());
        listHeight.setSummary(listHeight.getEntry());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes any items the host activity added, so this screen shows no options menu entries.
        menu.clear();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate the fragment layout
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // use the theme's background color
        TypedValue typedValue = new TypedValue();


        // typedValue is never filled, so its data is 0. With no style resource, colorBackground is
        // read from the activity's own theme.
        TypedArray a = getActivity().obtainStyledAttributes(typedValue.data, new int[]{
                android.R.attr.colorBackground
        });

        // Falls back to 0, which is transparent, if the theme does not define the attribute.
        int color = a.getColor(0, 0);
        a.recycle();
        view.setBackgroundColor(color);
        return view;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {

        // The three list preferences get their summary refreshed. Night mode has no summary to
        // update, but it still needs a restart.
        if (KEY_PREF_GRID_SIZE_WIDTH.equals(key) || KEY_PREF_GRID_SIZE_HEIGHT.equals(key) || KEY_PREF_PLAYMODE.equals(key)) {
            ListPreference listPreference = (ListPreference) findPreference(key);
            listPreference.setSummary(listPreference.getEntry().toString());
            activityNeedsToRestart = true;
        } else if (KEY_PREF_NIGHTMODE.equals(key)) {
            activityNeedsToRestart = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the listener is only attached while the screen
        // is in the foreground.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Rebuilds the host activity so it picks up the changed grid, play mode or night mode
        // settings.
        if (activityNeedsToRestart) {
            // restart activity
            getActivity().recreate();
        }
    }
}
